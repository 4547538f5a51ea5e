/*
 * Receives the result of fetching a face capture's outcome, or an error code with its description.
 */
package com.norrilin.acuantipliveness.facialcapture.service;

import com.norrilin.acuantipliveness.facialcapture.model.FacialCaptureResult;

/** Receives the result of a live face capture session. */
public interface FacialCaptureLisenter {
    void onDataReceived(FacialCaptureResult result);

    void onError(int errorCode, String errorDescription);
}
