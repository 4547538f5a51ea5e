/*
 * Checked exception that the HCE adapter throws to its callers, wrapping a lower-level cause, with
 * an optional message.
 */
package com.telmerex.mobile.sdk.hce.adapter;

public class HceException extends Exception {

    public HceException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public HceException(Throwable throwable) {
        super(throwable);
    }
}
