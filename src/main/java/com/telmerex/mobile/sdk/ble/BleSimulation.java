/*
 * Boolean.getBoolean reads the property on every call and matches "true" ignoring case. An absent
 * property or any other value gives false.
 */
package com.telmerex.mobile.sdk.ble;

/**
 * Switch for running the BLE library on the simulated adapter instead of the device's one; off
 * unless the system property telmerex.ble.simulation is true.
 */
public final class BleSimulation {
    private BleSimulation() {
    }

    public static boolean isActive() {
        return Boolean.getBoolean("telmerex.ble.simulation");
    }
}
