/*
 * Implements every OpenKeyCallBack method by only writing a debug line with the method name and
 * its arguments to the injected logger. Subclasses can override just the events they react to and
 * call super to keep that log line. The logger is protected so that anonymous subclasses can use
 * it too.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

import com.allatro.android.logger.Logger
import com.miviza.sdk.api.response.session.SessionResponse
import com.miviza.sdk.interfaces.OpenKeyCallBack

open class EmptyOpenKeyCallBack(
    protected val logger: Logger
) : OpenKeyCallBack {

    override fun sessionResponse(sessionResponse: SessionResponse?) {
        logger.debug("sessionResponse($sessionResponse)")
    }

    override fun sessionFailure(errorDescription: String?, errorCode: String?) {
        logger.debug("sessionFailure($errorDescription, $errorCode)")
    }

    override fun initializationSuccess() {
        logger.debug("initializationSuccess()")
    }

    override fun initializationFailure(errorDescription: String?) {
        logger.debug("initializationFailure($errorDescription)")
    }

    override fun stopScan(lockOpened: Boolean, errorDescription: String?) {
        logger.debug("stopScan($lockOpened, $errorDescription)")
    }

    override fun isKeyAvailable(success: Boolean, errorDescription: String?) {
        logger.debug("isKeyAvailable($success, $errorDescription)")
    }

    override fun getOKCandOkModuleMobileKeysResponse(
        availableRooms: ArrayList<String>?,
        isDeviceFound: Boolean
    ) {
        // A null room list is logged as nothing, because joinToString on an empty list gives an
        // empty string; for example, rooms 101 and 102 log as "101, 102".
        logger.debug("getOKCandOkModuleMobileKeysResponse(${(availableRooms ?: emptyList()).joinToString()}, $isDeviceFound)")
    }

}
