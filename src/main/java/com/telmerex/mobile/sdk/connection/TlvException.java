/*
 * Thrown by TlvStream when no data is loaded or when a record runs past the end.
 */
package com.telmerex.mobile.sdk.connection;

public class TlvException extends Exception {

    public TlvException(String msg) {
        super(msg);
    }

    public TlvException(Throwable cause) {
        super(cause);
    }
}
