/*
 * Built from either a message or a cause, like BleConnectException, and is a BleException.
 */
package com.telmerex.mobile.sdk.ble;

/**
 * A BLE service could not be set up.
 */
public class BleServiceException extends BleException {
    public BleServiceException(String message) {
        super(message);
    }

    public BleServiceException(Throwable cause) {
        super(cause);
    }
}
