package com.telmerex.mobile.sdk.ble;

/**
 * Base class for Bluetooth exceptions.
 */
public class BleException extends Exception {
    /**
     * Checked base class; the subclasses are caught through this type.
     */
    public BleException(String message) {
        super(message);
    }

    /**
     * @param detailMessage
     * @param cause
     */
    public BleException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    /**
     * @param cause
     */
    public BleException(Throwable cause) {
        // Takes the message from the cause, as the Exception constructor does.
        super(cause);
    }
}
