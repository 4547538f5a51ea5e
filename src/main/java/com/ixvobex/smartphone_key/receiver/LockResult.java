package com.ixvobex.smartphone_key.receiver;

/**
 * Outcomes of an opening, as reported to listeners and broadcast.
 */
public enum LockResult {
    DEVICE_FOUND,
    DOORS_OPEN_SUCCESS,
    ACCESS_DENIED,
    SCAN_TIMEOUT,
    BLUETOOTH_NOT_AVAILABLE,
    CONNECTION_ERROR
}
