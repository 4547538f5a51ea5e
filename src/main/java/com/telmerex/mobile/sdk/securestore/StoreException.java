/*
 * Checked exception for secure-store failures, built from a message, a message with a cause, or a
 * cause alone. CipherException extends it.
 */
package com.telmerex.mobile.sdk.securestore;

public class StoreException extends Exception {
    public StoreException(String message) {
        super(message);
    }

    public StoreException(final String message, final Throwable throwable) {
        super(message, throwable);
    }

    public StoreException(final Throwable throwable) {
        super(throwable);
    }
}
