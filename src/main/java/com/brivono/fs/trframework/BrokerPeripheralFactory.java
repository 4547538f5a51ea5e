/*
 * Lets generic peripheral scanning code create broker-aware peripherals. The interface method
 * returns the same BrokerPeripheral that createBrokerPeripheral builds, for callers that need the
 * subtype.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;

class BrokerPeripheralFactory implements PeripheralFactory {

    @Override
    public UUPeripheral createPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
        return createBrokerPeripheral(device, rssi, scanRecord);
    }

    public BrokerPeripheral createBrokerPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
        return new BrokerPeripheral(device, rssi, scanRecord);
    }
}
