/*
 * Wraps an Android GATT characteristic built from a UUID, properties and permissions, and adds the
 * client configuration descriptor when it notifies. getGattCharacteristic exposes the wrapped
 * object.
 */
package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * One characteristic of the library's GATT service.
 */
public final class BleCharacteristic {
    /** Client configuration descriptor, which a reader writes to get notifications. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final BluetoothGattCharacteristic characteristic;

    public BleCharacteristic(UUID uuid, int properties, int permissions) {
        characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
        // Only characteristics with PROPERTY_NOTIFY get the descriptor; all others are built with
        // no descriptors at all.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /**
     * Returns the same instance on every call, so changes made to it show through this wrapper.
     */
    public BluetoothGattCharacteristic getGattCharacteristic() {
        return characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }
}
