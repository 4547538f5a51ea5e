package com.telmerex.mobile.sdk.service;

/**
 * Defines a new {@link Exception} that wraps a cause.
 */
public class ServiceException extends Exception {
    /**
     * {@hide}
     *
     * Constructs a {@link ServiceException} with the given
     * cause.
     */
    public ServiceException(Throwable cause) {
        // Only the cause-wrapping constructor exists, so every ServiceException carries an
        // underlying Throwable as its cause.
        super(cause);
    }
}
