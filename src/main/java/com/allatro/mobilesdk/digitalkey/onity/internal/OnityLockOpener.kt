/*
 * Opens a lock for an OnityKey through DKFramework and maps the outcome to the SDK's UnlockResult.
 * Each startOpening attempt is one Rx chain: get the framework authorized, scan for devices, take
 * the first device in RSSI-sorted order and ask the framework to open it. A failure anywhere in
 * that chain ends as an unsuccessful OnityUnlockResult, which mapUnlockResultFunc classifies as
 * revoked or plain failure. retryFunction sorts errors into retry signals and pass-through errors,
 * resetting the keystore for authorization errors so a later attempt authorizes from scratch.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.UnlockResult.UNLOCK_FAIL
import com.allatro.mobilesdk.digitalkey.UnlockResult.UNLOCK_FAIL_KEY_REVOKED
import com.allatro.mobilesdk.digitalkey.UnlockResult.UNLOCK_SUCCESS
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.InfiniteLockOpener
import com.brivono.fs.trframework.TRDevice
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorBadPin
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorDeviceCommandPending
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorDiscoveryCancelled
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorIncorrectPinCode
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorInitFailureIncorrectPassword
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorServerTimeout
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorSyncActive
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorTimeValidationFailed
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorUndefined
import com.brivono.fs.trframework.TRFrameworkError.TRFrameworkErrorUserCancelled
import com.brivono.fs.trframework.TRSyncType.TRSyncTypeCredentials
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The keystore is shared state: startOpening reads and fills it, and retryFunction resets it.
 * RETRY_DELAY_MS and the scheduler are handed straight to InfiniteLockOpener.
 */
internal class OnityLockOpener(
    private val keystore: OnityAuthCodeCache,
    private val dkFramework: DKFramework,
    ioScheduler: Scheduler = Schedulers.io()
) : InfiniteLockOpener<OnityKey, OnityUnlockResult>(RETRY_DELAY_MS, ioScheduler) {

    /**
     * Only a framework exception with one of five error codes counts as a revoked key. For
     * example, TRFrameworkErrorBadPin gives UNLOCK_FAIL_KEY_REVOKED, while
     * TRFrameworkErrorServerTimeout, or a failure with no OnityFrameworkException, gives
     * UNLOCK_FAIL.
     */
    override fun mapUnlockResultFunc(vendorOpeningResult: OnityUnlockResult): UnlockResult {
        return if (vendorOpeningResult.success) {
            UNLOCK_SUCCESS
        } else {
            val exception = vendorOpeningResult.exception
            if (exception is OnityException.OnityFrameworkException
                && when (exception.error.errorCode) {
                    TRFrameworkErrorUndefined,
                    TRFrameworkErrorInitFailureIncorrectPassword,
                    TRFrameworkErrorIncorrectPinCode,
                    TRFrameworkErrorBadPin,
                    TRFrameworkErrorAuthorizationInvalidated -> true
                    else -> false
                }
            ) {
                UNLOCK_FAIL_KEY_REVOKED
            } else {
                UNLOCK_FAIL
            }
        }
    }

    /**
     * The Completable, scan Observable and open Single run in sequence, so scanning starts only
     * after authorization or sync has completed.
     */
    override fun startOpening(vendorKey: OnityKey, logger: Logger): Single<OnityUnlockResult> {
        return Completable.create { emitter ->
            val authCode = vendorKey.authCode
            val locations = vendorKey.locations
            // Authorization is skipped only when the key is in the keystore and the framework
            // reports server authorization; otherwise the full reset-and-authorize branch runs.
            if (keystore.isCached(vendorKey) && dkFramework.hasAuthorizedWithServer()) {
                logger.debug("Authorized already with code=[***] / locations=[$locations]")
                dkFramework.updateKey(
                    forceSync = false,
                    syncTypes = TRSyncTypeCredentials,
                    callback = { didPerformSync, error ->
                        if (error != null) {
                            // A failed sync is logged but still completes the emitter, so scanning
                            // goes ahead with the existing credentials.
                            logger.error("Sync failed", OnityException.OnityFrameworkException(error))
                        }
                        emitter.onComplete()
                    })
            } else {
                logger.debug("Auth start code=[***] / locations=[$locations]")

                // The framework is reset before every fresh authorize, so authorize never runs on
                // top of earlier state.
                dkFramework.resetFramework()
                dkFramework.authorize(authCode) { error ->
                    if (error == null) {
                        logger.debug("Auth complete, error=$error")
                        keystore.store(vendorKey)
                        emitter.onComplete()
                    } else {
                        // TRFrameworkErrorSyncActive is handled like success: the key is stored
                        // and the chain continues.
                        if (error.errorCode == TRFrameworkErrorSyncActive) {
                            logger.debug("Auth complete, error=$error")
                            keystore.store(vendorKey)
                            emitter.onComplete()
                        } else {
                            logger.warning("Auth complete, error=$error")
                            // tryOnError is used so an error arriving after the chain was disposed
                            // is dropped instead of being sent to the global Rx error handler.
                            emitter.tryOnError(OnityException.OnityFrameworkException(error))
                        }
                    }
                }

            }
        }
            .andThen(Observable.create<TRDevice> { scanResultEmitter ->
                dkFramework.startScanning(
                    { logger.debug("Scan started") },
                    {
                        // If the scan finishes before any device has been emitted, firstOrError
                        // fails with NoSuchElementException, and this ends as a failed result.
                        logger.debug("Scan finished")
                        scanResultEmitter.onComplete()
                    },
                    { error ->
                        if (error == null) {
                            // A null error here becomes an OnityAuthorizationException, which
                            // retryFunction answers by resetting the keystore.
                            scanResultEmitter.tryOnError(
                                OnityException.OnityAuthorizationException(
                                    "TRFramework is not authorized or has no credentials, cannot start scan now"
                                )
                            )
                        } else {
                            scanResultEmitter.tryOnError(OnityException.OnityFrameworkException(error))
                        }
                    },
                    { devices ->
                        logger.debug("Scan discovered [${devices.size}] devices")
                        // Devices are emitted in comparator order within each batch. firstOrError
                        // keeps only the first one, then disposes the scan.
                        devices
                            .sortedWith(TRDevice.getRssiComparator(false))
                            .forEach { scanResultEmitter.onNext(it) }
                    })
                // This runs on disposal, including right after firstOrError has taken its device,
                // so scanning always stops once a device is chosen.
                scanResultEmitter.setCancellable {
                    logger.debug("Scan canceled")
                    dkFramework.stopScanning()
                }
            })
            .firstOrError()
            .flatMap { device ->
                Single.create<Boolean> { emitter ->
                    logger.debug("Request open $device")
                    // openDevice reports only an optional error, so a successful OnityUnlockResult
                    // always carries true.
                    dkFramework.openDevice(device) { error ->
                        if (error == null) {
                            emitter.onSuccess(true)
                        } else {
                            // The onErrorReturn below turns this and every earlier error into
                            // OnityUnlockResult(false, error), so failures reach
                            // mapUnlockResultFunc as values.
                            emitter.tryOnError(OnityException.OnityFrameworkException(error))
                        }
                    }
                }
            }
            .map { success -> OnityUnlockResult(success) }
            .onErrorReturn { error -> OnityUnlockResult(false, error) }
    }

    override fun retryFunction(
        errors: Flowable<out Throwable>,
        logger: Logger
    ): Flowable<out Any> {
        // Each error maps either to a single emitted item, which is a retry signal, or to
        // Flowable.error, which passes the error on unchanged.
        return errors
            .flatMap { error ->
                when (error) {
                    is OnityException.OnityAuthorizationException -> {
                        // The keystore is reset when the delayed item is subscribed. A later
                        // attempt then fails isCached and takes the reset-and-authorize branch.
                        // The 500 ms delay applies only to the two authorization cases.
                        Flowable.just<Any>(error)
                            .delay(500, TimeUnit.MILLISECONDS)
                            .doOnSubscribe { keystore.reset() }
                    }
                    is OnityException.OnityFrameworkException -> {
                        when (error.error.errorCode) {
                            TRFrameworkErrorAuthorizationInvalidated -> {
                                Flowable.just<Any>(error)
                                    .delay(500, TimeUnit.MILLISECONDS)
                                    .doOnSubscribe { keystore.reset() }
                            }
                            // These codes are emitted immediately, with no delay added here and no
                            // keystore reset.
                            TRFrameworkErrorDeviceCommunicationFailure,
                            TRFrameworkErrorUserCancelled,
                            TRFrameworkErrorDeviceCommandPending,
                            TRFrameworkErrorDeviceConnectionFailure,
                            TRFrameworkErrorDiscoveryCancelled,
                            TRFrameworkErrorTimeValidationFailed,
                            TRFrameworkErrorServerTimeout -> {
                                Flowable.just<Any>(error)
                            }
                            else -> Flowable.error(error)
                        }
                    }
                    else -> Flowable.error(error)
                }
            }
    }

    companion object {
        /**
         * This value is passed to InfiniteLockOpener as its retry delay.
         */
        private const val RETRY_DELAY_MS = 2000L
    }


}
