/*
 * Final stop of SdkCoreImpl.sendRawBytes: the listener gets the reader's raw bytes and the radio
 * that carried them.
 */
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.RfInterface;

/**
 * A reader asks for a password.
 */
public interface TelmerexMobileSdkPasswordEventListener extends TelmerexMobileSdkBaseEventListener {
    void readerPasswordRequestEvent(byte[] data, RfInterface rfInterface);
}
