/*
 * Checked exception carrying either a text message or a wrapped cause.
 */
package com.telmerex.mobile.sdk.hce.adapter;

public class HceLibException extends Exception {

    public HceLibException(String msg) {
        super(msg);
    }

    public HceLibException(Throwable ex) {
        super(ex);
    }
}
