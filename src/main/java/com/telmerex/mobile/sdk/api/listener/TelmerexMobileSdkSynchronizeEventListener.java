/*
 * The start event carries no data and opens a synchronization. The done event closes it with a
 * status that tells the outcome.
 */
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;

/**
 * Start and end of a synchronization with the backend.
 */
public interface TelmerexMobileSdkSynchronizeEventListener extends TelmerexMobileSdkBaseEventListener {
    void backendSynchronizeStartEvent();

    void backendSynchronizeDoneEvent(TelmerexMobileSdkStatus status);
}
