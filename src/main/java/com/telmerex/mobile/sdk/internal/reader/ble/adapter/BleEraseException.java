/*
 * Exception thrown when an erase request cannot be carried out, with the reason as its message.
 */
package com.telmerex.mobile.sdk.internal.reader.ble.adapter;

import com.telmerex.mobile.sdk.ble.BleException;

/**
 * The BLE library refused a block erase request.
 */
public class BleEraseException extends BleException {
    public BleEraseException(String message) {
        super(message);
    }
}
