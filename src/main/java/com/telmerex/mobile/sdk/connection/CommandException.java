/*
 * Represents a failed card command as a one-byte error code, a one-byte status code and the reply
 * bytes to send back. CommandProcessor reads the status to choose the context's next state and
 * returns getData() as the reply.
 */
package com.telmerex.mobile.sdk.connection;

public class CommandException extends Exception {

    private byte statusCode;
    private byte [] data;
    private byte errorCode;

    public CommandException(byte errorCode) {
        // -1 (0xFF) means no status, so CommandProcessor falls back to the ready state for these;
        // the reply is an empty array.
        this.statusCode = -1;
        this.errorCode = errorCode;
        data = new byte [0];
    }

    public CommandException(byte statusCode, byte errorCode, byte[] data) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        // The payload is copied here and again in getData, so neither the thrower nor the reader
        // can change the stored reply.
        this.data = data.clone();
    }

    public CommandException(byte errorCode, Throwable cause) {
        super(cause);
        this.statusCode = -1;
        this.errorCode = errorCode;
        data = new byte [0];
    }

    public byte getStatusCode() {
        return statusCode;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    public byte[] getData() {
        return data.clone();
    }
}
