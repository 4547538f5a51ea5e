package com.telmerex.mobile.sdk.crypto.aes;

/**
 * Signals a failure inside the AES layer. The session layer turns it into a CommandException.
 */
public final class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
