package com.jallelor.sdk.lighting;

/**
 * Checked error for lighting formula failures; it keeps the wrapped exception's message but not
 * the exception itself as its cause.
 */
public class ProcessingException extends Exception {

    ProcessingException(Exception e) {
        super(e.getMessage());
    }

}
