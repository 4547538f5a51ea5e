/*
 * Exception type the BLE adapter throws when the BLE library refuses a block write request.
 */
package com.telmerex.mobile.sdk.internal.reader.ble.adapter;

import com.telmerex.mobile.sdk.ble.BleException;

/**
 * The BLE library refused a block write request.
 */
public class BleWriteException extends BleException {
    public BleWriteException(String message) {
        super(message);
    }
}
