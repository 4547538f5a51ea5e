/*
 * SdkCoreImpl.getRole returns CENTRAL only for the plugin value "central" and PERIPHERAL
 * otherwise.
 */
package com.telmerex.mobile.sdk.api.types;

/**
 * The phone's BLE role towards the readers.
 */
public enum BleRole {
    PERIPHERAL,
    CENTRAL
}
