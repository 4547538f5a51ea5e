/*
 * Opens a lock through the vendor SDK in two stages: it first prepares the SDK, either by
 * initializing it or, when already initialized, by refreshing keys, and then it scans using the
 * key's first room. Each stage wraps its own listener in GlobalOpenKeyCallback, and that listener
 * completes or fails an Rx emitter. The provider's shared initializationRequired flag chooses
 * which preparation step runs, and each outcome updates it. Scan outcomes become
 * OpenKeyUnlockResult values, which mapUnlockResultFunc turns into the library's UnlockResult.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

import android.app.Application

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.InfiniteLockOpener

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * [Door opener][InfiniteLockOpener] that uses the Open Key Sdk under the hood.
 */
internal class OpenKeyOpener(
    private val application: Application,
    private val openKeyInstanceProvider: OpenKeyInstanceProvider,
    ioScheduler: Scheduler = Schedulers.io()
) :
    InfiniteLockOpener<OpenKey, OpenKeyUnlockResult>(RETRY_DELAY_MS, ioScheduler) {

    /**
     * Only the success flag is read, so an error carried inside the result does not change the
     * mapping.
     */
    override fun mapUnlockResultFunc(vendorOpeningResult: OpenKeyUnlockResult): UnlockResult {
        if (vendorOpeningResult.success) {
            return UnlockResult.UNLOCK_SUCCESS
        }
        return UnlockResult.UNLOCK_FAIL
    }

    /**
     * Failures in either stage come back as a value, because onErrorReturn turns them into a
     * failed result that holds the throwable.
     */
    override fun startOpening(vendorKey: OpenKey, logger: Logger): Single<OpenKeyUnlockResult> {
        return Completable.create {
            // Wrapping replaces the global target, so any event still arriving from an earlier
            // call now reaches this listener.
            val callback = GlobalOpenKeyCallback.wrap(object : EmptyOpenKeyCallBack(logger) {

                override fun initializationSuccess() {
                    super.initializationSuccess()
                    it.onComplete()
                }

                override fun initializationFailure(errorDescription: String?) {
                    super.initializationFailure(errorDescription)
                    // tryOnError is used so that a failure arriving after the emitter has already
                    // terminated is not delivered.
                    it.tryOnError(IllegalStateException("Init failure. $errorDescription"))
                }

                // An unavailable key also ends preparation, so scanning is still attempted; when
                // the key is available, completion waits for the keys response below instead.
                override fun isKeyAvailable(success: Boolean, errorDescription: String?) {
                    super.isKeyAvailable(success, errorDescription)
                    if (!success) {
                        it.onComplete()
                    }
                }

                override fun getOKCandOkModuleMobileKeysResponse(
                    availableRooms: ArrayList<String>?,
                    isDeviceFound: Boolean
                ) {
                    super.getOKCandOkModuleMobileKeysResponse(availableRooms, isDeviceFound)
                    // Completes whatever rooms or isDeviceFound are reported.
                    it.onComplete()
                }

            })
            // Example: on the first call the flag is true, so initialize runs; once that
            // completes, the flag becomes false and the next call only runs getKey.
            if (openKeyInstanceProvider.initializationRequired) {
                logger.debug("Init required")
                openKeyInstanceProvider.getInstance(application).initialize(callback)
            } else {
                logger.debug("Init not required. Just refresh keys")
                openKeyInstanceProvider.getInstance(application).getKey(callback)
            }
        }.doOnComplete {
            // Both stages run their SDK calls on the main thread, because of subscribeOn here and
            // observeOn before andThen.
            openKeyInstanceProvider.initializationRequired = false
        }.doOnError {
            // Any preparation error forces a full initialize on the next attempt.
            openKeyInstanceProvider.initializationRequired = true
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(Single.create<Boolean> {
                // Runs only after preparation completes; a preparation error skips scanning and
                // goes straight to onErrorReturn.
                logger.debug("Start scanning")
                // The room passed in is the first listed room, or null when the list is null or
                // empty.
                openKeyInstanceProvider.getInstance(application).startScanning(
                    GlobalOpenKeyCallback.wrap(
                        object : EmptyOpenKeyCallBack(logger) {
                            override fun initializationFailure(errorDescription: String?) {
                                super.initializationFailure(errorDescription)
                                // Marks the SDK for re-initialization, so the next attempt calls
                                // initialize instead of getKey.
                                openKeyInstanceProvider.initializationRequired = true
                                it.tryOnError(IllegalStateException(errorDescription.orEmpty()))
                            }

                            override fun stopScan(lockOpened: Boolean, errorDescription: String?) {
                                super.stopScan(lockOpened, errorDescription)
                                // lockOpened becomes the success flag, so false yields a failed
                                // result without an error.
                                it.onSuccess(lockOpened)
                            }
                        }),
                    vendorKey.room?.firstOrNull()
                )
            }).map { OpenKeyUnlockResult(it) }.onErrorReturn { OpenKeyUnlockResult(false, it) }
    }

    override fun retryFunction(
        errors: Flowable<out Throwable>,
        logger: Logger
    ): Flowable<out Any> {
        // Turns each incoming error straight back into an error signal and never emits a value.
        return errors.flatMap { Flowable.error<Any>(it) }
    }

    companion object {
        /**
         * Passed to the InfiniteLockOpener constructor; 2000 ms is 2 seconds.
         */
        private const val RETRY_DELAY_MS = 2000L
    }
}
