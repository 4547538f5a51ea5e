/*
 * A checked exception, so callers must catch or declare it; it carries only a message.
 */
package com.norrilin.acuantcommon.exception;

/**
 * Thrown by the SDK when it cannot start or finish a request; the message says why.
 */
public class NorrilinException extends Exception {

    public NorrilinException(String message) {
        super(message);
    }
}
