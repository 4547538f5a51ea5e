/*
 * Single factory method fed with a BluetoothDevice, its RSSI and the raw scan record bytes.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;

/**
 * Makes the peripheral object of a scan result.
 */
interface PeripheralFactory {
    UUPeripheral createPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord);
}
