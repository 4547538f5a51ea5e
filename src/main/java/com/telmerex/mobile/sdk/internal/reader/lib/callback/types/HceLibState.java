/*
 * States that the BLE or HCE library reports through HceCallback.onStateChanged, including three
 * distinct error kinds.
 */
package com.telmerex.mobile.sdk.internal.reader.lib.callback.types;

/**
 * State of the BLE or HCE library as it reports it to the reader bridge.
 */
public enum HceLibState {
    LibStateUnknown,
    LibStateInitDone,
    LibStateDisabled,
    LibStateEnabled,
    LibStateConnected,
    LibStateDisconnected,
    LibStateErrorNotSupported,
    LibStateErrorNotActivated,
    LibStateErrorGeneral
}
