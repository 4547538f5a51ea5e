/*
 * Exception type the BLE adapter throws when the BLE library refuses a block read request.
 */
package com.telmerex.mobile.sdk.internal.reader.ble.adapter;

import com.telmerex.mobile.sdk.ble.BleException;

/**
 * The BLE library refused a block read request.
 */
public class BleReadException extends BleException {
    public BleReadException(String message) {
        super(message);
    }
}
