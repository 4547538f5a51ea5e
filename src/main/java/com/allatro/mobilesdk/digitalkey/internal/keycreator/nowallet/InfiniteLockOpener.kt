/*
 * Turns a vendor opening attempt into an endless stream of unlock results. startScanning maps the
 * subclass's result to an UnlockResult and retries errors while retryFunction keeps emitting. Any
 * error left over becomes UNLOCK_FAIL, and after each result it waits and resubscribes. The stream
 * never completes by itself, so the subscriber must dispose it to stop scanning.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * With a delayForNextOpeningAttempt of 2000, a result is emitted and the next attempt starts two
 * seconds later.
 */
internal abstract class InfiniteLockOpener<VendorKey, VendorOpeningResult>(
        private val delayForNextOpeningAttempt: Long,
        private val ioScheduler: Scheduler)
    : NoWalletLockOpener<VendorKey> {

    abstract fun startOpening(vendorKey: VendorKey, logger: Logger): Single<VendorOpeningResult>
    abstract fun mapUnlockResultFunc(vendorOpeningResult: VendorOpeningResult): UnlockResult
    /**
     * Receives the stream of opening errors; each item it emits resubscribes the attempt. An error
     * from it ends retrying, and startScanning then emits UNLOCK_FAIL.
     */
    abstract fun retryFunction(errors: Flowable<out Throwable>, logger: Logger): Flowable<out Any>

    override fun startScanning(vendorKey: VendorKey, logger: Logger): Observable<UnlockResult> {
        logger.info("Key was found. Trying to open door")
        // startOpening is called once here, and every retry and repeat resubscribes to that same
        // Single, so each new attempt relies on the Single doing its work on subscribe.
        return startOpening(vendorKey, logger)
                .observeOn(ioScheduler)
                .doOnSuccess { openingResult -> logger.debug("Opening result: $openingResult") }
                .map(::mapUnlockResultFunc)
                .doOnSuccess { opening -> logger.debug("Lock result is mapped into '$opening'") }
                .retryWhen { errors ->
                    retryFunction(errors, logger)
                            .doOnNext { logger.debug("Lock opening will be retried") }
                            .doOnError { logger.debug("Lock opening will NOT be retried") }
                }
                .onErrorResumeNext(Single.just(UnlockResult.UNLOCK_FAIL))
                .doOnSuccess { logger.debug("Lock scanning is completed but will be repeated after a delay") }
                .repeatWhen {
                    // Each finished attempt resubscribes after this many milliseconds.
                    it.delay(delayForNextOpeningAttempt, TimeUnit.MILLISECONDS)
                }
                .toObservable()
                .doOnNext { result ->
                    when (result) {
                        UnlockResult.UNLOCK_SUCCESS -> logger.info("Digital key scanning result: [SUCCESS]")
                        UnlockResult.UNLOCK_FAIL -> logger.info("Digital key scanning result: [FAIL]")
                        UnlockResult.UNLOCK_FAIL_KEY_REVOKED -> logger.info("Digital key scanning result: [REVOKED]")
                        else -> {
                        }
                    }
                }
                .doOnError { logger.error("Digital key scanning error.") }
    }
}
