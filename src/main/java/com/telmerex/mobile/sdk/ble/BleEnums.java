/*
 * Holds three enums and is never instantiated: library state, state of a GATT service, and
 * Bluetooth adapter state, including the turning-on and turning-off transitions.
 */
package com.telmerex.mobile.sdk.ble;

/**
 * States of the BLE library, of its GATT services and of the Bluetooth adapter.
 */
public final class BleEnums {
    private BleEnums() {
    }

    public enum BleState {
        BleStateUnknown,
        BleStateAdvertising,
        BleStateScanning,
        BleStateConnecting,
        BleStateConnected,
        BleStateDisconnected,
        /**
         * The only error state; BleStateListener.reportError takes a BleState such as this.
         */
        BleStateErrorGeneral
    }

    public enum ServiceState {
        ServiceStateInit,
        ServiceStateEnabled,
        ServiceStateDisabled
    }

    public enum AdapterState {
        BleAdapterStateOn,
        BleAdapterStateOff,
        BleAdapterStateTurningOn,
        BleAdapterStateTurningOff,
        BleAdapterStateUnknown
    }
}
