/*
 * Identifies the interface, BLE or HCE, that a plugin call concerns; UNKNOWN covers neither.
 */
package com.telmerex.mobile.sdk.types;

/**
 * Different plugin types we can have
 */
public enum PluginInterfaceSource {

    UNKNOWN(0),

    BLE(1),

    HCE(2);


    private int value;

    PluginInterfaceSource(final int value) {
        this.value = value;
    }


    @Override
    public String toString() {
        // UNKNOWN (0) falls through to the default text, like any unlisted value.
        switch (value) {
            case 1:
                return "Plugin Interface Source Ble";
            case 2:
                return "Plugin Interface Source Hce";
            default:
                return "Unknown Plugin Interface Source";
        }
    }

}
