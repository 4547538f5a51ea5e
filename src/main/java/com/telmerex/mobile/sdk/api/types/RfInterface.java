/*
 * Two radios; listener callbacks name one of them with each event.
 */
package com.telmerex.mobile.sdk.api.types;

/**
 * The radio interfaces a lock reader can reach the phone over.
 */
public enum RfInterface {
    BLE,
    NFC_HCE
}
