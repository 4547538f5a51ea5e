/*
 * Runs a single Salto open attempt over BLE and turns it into a generic unlock result for the
 * InfiniteLockOpener base class. startOpening wraps the JustinBle callback API in a Single. That
 * Single emits a SaltoOpenStatus on success or fails with the JustinException. retryFunction sorts
 * those failures into retryable and fatal ones. mapUnlockResultFunc then reduces the status to
 * success or failure. The two private helpers only translate numeric codes into readable names for
 * the log.
 */
package com.allatro.mobilesdk.digitalkey.salto.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.InfiniteLockOpener
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks
import com.oblevex.justinmobile.sdk.ble.JustinBleFacade
import com.oblevex.justinmobile.sdk.common.OpResult
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.MobileKey
import com.oblevex.justinmobile.sdk.model.Result

import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * [InfiniteLockOpener] which opens Salto locks through [JustinBleFacade] and reports a [SaltoOpenStatus]
 */
internal class SaltoLockOpener(private val justinBle: JustinBleFacade,
                      ioScheduler: Scheduler = Schedulers.io())
    : InfiniteLockOpener<MobileKey, SaltoOpenStatus>(0L, ioScheduler) {

    /**
     * Nothing happens until the Single is subscribed. Each subscription starts a new startOpening
     * call on the facade.
     */
    override fun startOpening(vendorKey: MobileKey, logger: Logger): Single<SaltoOpenStatus> =
        Single.create { subscriber ->
            logger.info("Start lock opening")
            // The anonymous callback ties the BLE outcome to this one subscriber. Peripheral
            // discovery is only logged and does not complete the Single.
            justinBle.startOpening(vendorKey, object : IJustinBleResultAndDiscoverCallbacks {
                override fun onPeripheralFound() {
                    logger.info("Lock was found")
                }

                // A null result is still reported as success, with a null opResult. That later
                // maps to UNLOCK_FAIL, and the code-name log is skipped.
                override fun onSuccess(result: Result?) {
                    logger.info("On success: $result")
                    // In RxJava 2, signalling an already disposed emitter is dropped or, for
                    // errors, routed to the global error handler. Checking first keeps late BLE
                    // callbacks from doing either.
                    if (!subscriber.isDisposed) {
                        result?.let { logAuthResult(it.opResult, logger) }
                        subscriber.onSuccess(SaltoOpenStatus(result?.opResult))
                    }
                }

                override fun onFailure(e: JustinException) {
                    if (!subscriber.isDisposed) {
                        logError(e, logger)
                        subscriber.onError(e)
                    }
                }
            })
        }

    /**
     * Each error is mapped on its own. JustinException codes 401 and 410 become a single plain
     * item, which marks the case as retryable. Any other code, or any other Throwable, is passed
     * back as an error and so stays terminal.
     */
    override fun retryFunction(errors: Flowable<out Throwable>, logger: Logger): Flowable<out Any> =
        errors.flatMap { t ->
            when (t) {
                is JustinException -> when (t.errorCode) {
                    //There is already another command running
                    401 -> {
                        logger.info("Previous scanning is not finished. Retry.")
                        Flowable.just(Object())
                    }
                    //no peripheral found
                    410 -> {
                        logger.info("Can't find lock. Retry.")
                        Flowable.just(Object())
                    }
                    else -> {
                        Flowable.error<JustinException>(t)
                    }
                }
                else -> Flowable.error<JustinException>(t)
            }
        }

    /**
     * The result is UNLOCK_SUCCESS only when opResult is present and OpResult puts it in the
     * ACCEPTED group. A null opResult makes the let yield null, which never equals ACCEPTED, so it
     * gives UNLOCK_FAIL.
     */
    override fun mapUnlockResultFunc(vendorOpeningResult: SaltoOpenStatus): UnlockResult =
        if (vendorOpeningResult.opResult?.let { OpResult.getGroup(it) } == OpResult.Group.ACCEPTED) {
            UnlockResult.UNLOCK_SUCCESS
        } else {
            UnlockResult.UNLOCK_FAIL
        }

    /**
     * Logs only. A code outside the table is logged as Unknown rather than throwing.
     */
    private fun logAuthResult(authResult: Int, logger: Logger) {
        when (authResult) {
            0 -> "AUTH_SUCCESS_UNKNOWN_RESULT"
            2 -> "AUTH_SUCCESS_ACCESS_GRANTED"
            3 -> "AUTH_SUCCESS_ACCESS_REJECTED"
            6 -> "AUTH_SUCCESS_DOOR_IN_OFFICE"
            7 -> "AUTH_SUCCESS_PIN_REQUIRED"
            10 -> "AUTH_SUCCESS_END_OFFICE"
            11 -> "AUTH_SUCCESS_CANCELLED_KEY"
            14 -> "AUTH_SUCCESS_OPENING_ROLLER"
            18 -> "AUTH_SUCCESS_CLOSING_ROLLER"
            22 -> "AUTH_SUCCESS_STOP_ROLLER"
            26 -> "AUTH_SUCCESS_WAIT_SECOND_CARD"
            30 -> "AUTH_SUCCESS_KEY_PROCESSED"
            else -> "Unknown"
        }.run {
            logger.info("Salto lock opening result: $this")
        }
    }

    /**
     * Logs the raw code next to its name, so codes outside the table can still be identified from
     * the log.
     */
    private fun logError(error: JustinException, logger: Logger) {
        when (error.errorCode) {
            403 -> "BLUETOOTH_NOT_SUPPORTED_ERROR"
            404 -> "BLUETOOTH_FEATURE_NOT_ENABLED_ERROR"
            405 -> "BLUETOOTH_NOT_INITIALIZED_ERROR"
            500 -> "BLUETOOTH_SERVICE_NOT_FOUND_ERROR"
            501 -> "COARSE_LOCATION_PERMISSION_DENIED_ERROR"
            502 -> "COARSE_LOCATION_NOT_ENABLED_ERRO"
            else -> "Unknown"
        }.run {
            logger.error("Exception during lock opening, errorCode: ${error.errorCode}, errorName: $this", error)
        }
    }
}
