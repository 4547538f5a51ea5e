package com.telmerex.mobile.sdk.api.listener;

/**
 * Common type of all listeners of the SDK.
 */
public interface TelmerexMobileSdkBaseEventListener {
}
