/*
 * Runs a live face capture in two calls that must come in order. getFacialSetup first asks
 * FacialCaptureCredentialService whether capture is allowed, and only then runs FacialSetupWS to
 * get a session. startFacialCapture takes that FacialSetupResult, launches the capture on the
 * session's endpoint and token, and on success runs FacialCaptureWS to fetch the outcome. All
 * errors reach the caller through the listener's onError.
 */
package com.norrilin.acuantipliveness

import android.content.Context

import com.jallelor.sdk.JalleLor
import com.jallelor.sdk.JalleLorException
import com.norrilin.acuantcommon.model.ErrorCodes
import com.norrilin.acuantcommon.model.ErrorDescriptions
import com.norrilin.acuantipliveness.facialcapture.model.FacialSetupResult
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureCredentialListener
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureCredentialService
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureLisenter
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureWS
import com.norrilin.acuantipliveness.facialcapture.service.FacialSetupLisenter
import com.norrilin.acuantipliveness.facialcapture.service.FacialSetupWS

/**
 * IP liveness: the setup gives a session on the JalleLor capture server, the face is captured
 * there, and the liveness result of that session is read back.
 */
object NorrilinIPLiveness {

    /**
     * Sets up a session once the credential check says live face capture is enabled.
     */
    @JvmStatic
    fun getFacialSetup(listener: FacialSetupLisenter) {
        FacialCaptureCredentialService(object : FacialCaptureCredentialListener {
            override fun onDataReceived(result: Boolean) {
                // The setup request runs only after a positive check, and FacialSetupWS reports
                // straight to the caller's listener.
                if (result) {
                    FacialSetupWS(listener).execute()
                } else {
                    listener.onError(ErrorCodes.ERROR_LiveFaceCaptureNotAuthorized,
                            ErrorDescriptions.ERROR_DESC_LiveFaceCaptureNotAuthorized)
                }
            }

            // Errors from the credential check pass to the caller unchanged.
            override fun onError(errorCode: Int, description: String) = listener.onError(errorCode, description)
        }).execute()
    }

    /**
     * Captures the face on the setup's session and, once the capture succeeds, reads its result.
     */
    @JvmStatic
    fun startFacialCapture(context: Context, setup: FacialSetupResult, listener: FacialCaptureLisenter) {
        // The listener is registered before the launch below, so no capture event can arrive
        // before it is in place.
        JalleLor.registerListener(object : JalleLor.Listener {
            override fun onCancelled() = end {
                listener.onError(ErrorCodes.USER_CANCELED_FACIAL, ErrorDescriptions.ERROR_DESC_USER_CANCELED_FACIAL)
            }

            // Exceptions are routed into onFailure, so they end with the same capturing error.
            override fun onError(exception: JalleLorException) = onFailure(null, exception.message)

            override fun onFailure(code: String?, message: String?) = end {
                // The failure's own code and message are replaced by the fixed capturing error
                // code and description.
                listener.onError(ErrorCodes.ERROR_CAPTURING_FACIAL, ErrorDescriptions.ERROR_DESC_CAPTURING_FACIAL_JALLELOR)
            }

            override fun onProcessing(progress: Double, message: String?) {}

            // On success the result is fetched with the setup's token and user id, and
            // FacialCaptureWS then reports to the listener.
            override fun onSuccess(token: String?) = end {
                FacialCaptureWS(setup.token, setup.userId, listener).execute()
            }

            // Each terminal event unregisters this listener before acting, so a later event cannot
            // reach the caller a second time.
            private fun end(then: () -> Unit) {
                JalleLor.unregisterListener(this)
                then()
            }
        })
        val options = JalleLor.Options()
        // Whether screenshots are allowed during the capture follows the setup result.
        options.ui.enableScreenshots = setup.allowScreenshots
        JalleLor.launch(context, setup.apiEndpoint, setup.token, options)
    }
}
