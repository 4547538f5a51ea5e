/*
 * An app receives these callbacks once it registers through SdkCoreImpl.addEventListener or
 * addBaseListener, which both add it to the dispatcher's SDK listener list.
 */
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkFileAddressingMode;

/**
 * Readers activating and deactivating the SDK, and RF interface state changes.
 */
public interface TelmerexMobileSdkEventListener extends TelmerexMobileSdkBaseEventListener {
    /**
     * The id is read according to addressingMode, and rfInterface names the radio the event came
     * over.
     */
    void sdkActivatedEvent(long id, TelmerexMobileSdkFileAddressingMode addressingMode, RfInterface rfInterface);

    void sdkDeactivatedEvent(long id, TelmerexMobileSdkFileAddressingMode addressingMode, RfInterface rfInterface);

    void sdkRfInterfaceChangeEvent(RfInterface rfInterface, RfInterfaceState state);
}
