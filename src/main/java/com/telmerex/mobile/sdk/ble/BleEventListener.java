package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseSettings;

/**
 * Receives scan and advertise events; BleController implements it and passes itself to the
 * advertiser.
 */
public interface BleEventListener {
    /**
     * Called when scanning was successfully started or
     * if it failed to start.
     */
    void onScanStateChanged(int success);

    /**
     * Called when advertise mode was successfully started or
     * if it failed to start.
     */
    void onAdvertiseStateChanged(int success);

    /**
     * Called when a device was found while scanning.
     */
    void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

    /**
     * Advertising in slavemode started
     *
     * @param advertiseSettings
     */
    void onAdvertiseStarted(AdvertiseSettings advertiseSettings);
}
