/*
 * Receives the capture session from the setup request on success; otherwise receives an error code
 * and description.
 */
package com.norrilin.acuantipliveness.facialcapture.service;

import com.norrilin.acuantipliveness.facialcapture.model.FacialSetupResult;

/** Receives the session (token, user id, endpoint) of a live face capture. */
public interface FacialSetupLisenter {
    void onDataReceived(FacialSetupResult result);

    void onError(int errorCode, String errorDescription);
}
