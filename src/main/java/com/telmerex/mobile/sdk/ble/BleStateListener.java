/*
 * setState and getState may throw BleException, while reportError declares no exception and takes
 * a BleState.
 */
package com.telmerex.mobile.sdk.ble;

/**
 * Keeps the state of the BLE library for its controller.
 */
public interface BleStateListener {
    void setState(BleEnums.BleState state) throws BleException;

    BleEnums.BleState getState() throws BleException;

    void reportError(BleEnums.BleState state);
}
