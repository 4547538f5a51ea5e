/*
 * Receives the yes or no answer of the live face capture permission check, or its error code and
 * text.
 */
package com.norrilin.acuantipliveness.facialcapture.service;

/** Tells whether live face capture is enabled for the subscription. */
public interface FacialCaptureCredentialListener {
    void onDataReceived(boolean result);

    void onError(int errorCode, String description);
}
