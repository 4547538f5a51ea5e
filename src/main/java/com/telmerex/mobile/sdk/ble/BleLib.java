/*
 * Has a private constructor. BleLibCallback declares no methods and only types the argument that
 * BleAdvertiserImpl.startAdvertising takes.
 */
package com.telmerex.mobile.sdk.ble;

/**
 * Types of the BLE library: its role towards the reader, its output power and the callback
 * handed to an advertiser.
 */
public final class BleLib {
    private BleLib() {
    }

    public enum BleLibMode {
        BleLibModeSlave,
        BleLibModeMaster
    }

    public enum BleLibPowerLevel {
        BleLibPowerLevelHigh,
        BleLibPowerLevelMedium,
        BleLibPowerLevelLow,
        BleLibPowerLevelUltraLow
    }

    public interface BleLibCallback {
    }
}
