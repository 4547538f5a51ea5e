/*
 * Checked exception that carries only a text message and no cause.
 */
package com.jallelor.sdk.encoder;

public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
