/*
 * Acts as one process-wide OpenKeyCallBack that forwards each event to whichever callback was last
 * passed to wrap. Callers hand the result of wrap to the SDK, so the SDK receives this singleton
 * while the real target is swapped underneath it. A later wrap replaces the earlier target, so
 * events still arriving for an older request reach the newer listener. When no target is attached,
 * events are silently dropped.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

import com.miviza.sdk.api.response.session.SessionResponse
import com.miviza.sdk.interfaces.OpenKeyCallBack

object GlobalOpenKeyCallback : OpenKeyCallBack {

    /**
     * Holds the current target, and it is not cleared after an event is delivered, so it keeps
     * receiving events until the next wrap.
     */
    var attachedCallBack: OpenKeyCallBack? = null

    /**
     * Replaces the target and returns the singleton itself, not the callback that was passed in.
     */
    fun wrap(callBack: OpenKeyCallBack): OpenKeyCallBack {
        attachedCallBack = callBack
        return this
    }

    override fun sessionResponse(sessionResponse: SessionResponse?) {
        // Reads the field once into a local, so the null check and the call use the same value.
        val placeToCall = attachedCallBack ?: return
        placeToCall.sessionResponse(sessionResponse)
    }

    override fun sessionFailure(errorDescription: String?, errorCode: String?) {
        val placeToCall = attachedCallBack ?: return
        placeToCall.sessionFailure(errorDescription, errorCode)
    }

    override fun initializationSuccess() {
        val placeToCall = attachedCallBack ?: return
        placeToCall.initializationSuccess()
    }

    override fun initializationFailure(errorDescription: String?) {
        val placeToCall = attachedCallBack ?: return
        placeToCall.initializationFailure(errorDescription)
    }

    override fun stopScan(lockOpened: Boolean, errorDescription: String?) {
        val placeToCall = attachedCallBack ?: return
        placeToCall.stopScan(lockOpened, errorDescription)
    }

    override fun isKeyAvailable(success: Boolean, errorDescription: String?) {
        val placeToCall = attachedCallBack ?: return
        placeToCall.isKeyAvailable(success, errorDescription)
    }

    override fun getOKCandOkModuleMobileKeysResponse(
        availableRooms: ArrayList<String>?,
        isDeviceFound: Boolean
    ) {
        val placeToCall = attachedCallBack ?: return
        placeToCall.getOKCandOkModuleMobileKeysResponse(availableRooms, isDeviceFound)
    }

}
