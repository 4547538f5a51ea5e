/*
 * BleException for connect failures, built from a message or from a cause; BleConnection throws
 * it.
 */
package com.telmerex.mobile.sdk.ble;

/**
 * A BLE connect could not be set up.
 */
public class BleConnectException extends BleException {
    public BleConnectException(String message) {
        super(message);
    }

    public BleConnectException(Throwable cause) {
        super(cause);
    }
}
