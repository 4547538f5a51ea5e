package com.telmerex.mobile.sdk.core2;

/**
 * An exception thrown when something unexpected happens regarding a file ID.
 */
public final class FileIdException extends Exception {
    /**
     * Constructs a FileIdException with the specified detail message.
     *
     * @param s The detail message.
     */
    public FileIdException(String s) {
        // Used for validation failures that have no cause.
        super(s);
    }

    /**
     * Constructs a FileIdException with the specified detail message and cause.
     *
     * @param s , The detail message.
     * @param throwable , The cause.
     */
    public FileIdException(String s, Throwable throwable) {
        // Used when a lower-level exception, such as an index error, is wrapped with context.
        super(s, throwable);
    }

    /**
     * Constructs a FileIdException with the specified cause.
     *
     * @param throwable , The cause.
     */
    public FileIdException(Throwable throwable) {
        // The message comes from the cause's toString.
        super(throwable);
    }
}
