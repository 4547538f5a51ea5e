/*
 * Each callback ends one backend step (registration start, registration finish or unregistering)
 * and carries its status, whose isSuccess tells whether the step worked.
 */
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;

/**
 * Results of the registration steps with the backend.
 */
public interface TelmerexMobileSdkRegistrationEventListener extends TelmerexMobileSdkBaseEventListener {
    void backendRegistrationStartDoneEvent(TelmerexMobileSdkStatus status);

    void backendRegistrationFinishedDoneEvent(TelmerexMobileSdkStatus status);

    void backendUnregisterDoneEvent(TelmerexMobileSdkStatus status);
}
