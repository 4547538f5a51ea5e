package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Callback interface for asynchronous BLE characteristic events.
 */
interface CharacteristicCallback {

    /**
     * Called when the result of a characteristic GATT operation is available.
     *
     * @param peripheral The peripheral device.
     * @param characteristic The characteristic the operation was performed on.
     * @param error Error information on failure, or null on success.
     */
    public void onResult(UUPeripheral peripheral, BluetoothGattCharacteristic characteristic, SessionError error);

}
