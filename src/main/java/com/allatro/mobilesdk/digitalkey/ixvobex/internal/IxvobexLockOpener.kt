/*
 * Runs the vendor SDK's lock opening as an RxJava Single and decides which failures lead to
 * another attempt. startOpening turns LockManager.openLock's listener callbacks into the Single:
 * onLockOpened succeeds with the vendor LockResult, and onFailure fails with
 * FailedToOpenLockException, which carries that result. retryFunction looks at each error and
 * allows another attempt only for SCAN_TIMEOUT. mapUnlockResultFunc turns a LockResult into the
 * SDK's UnlockResult. The constructor passes 1L and the scheduler, Schedulers.io() by default, to
 * InfiniteLockOpener.
 */
package com.allatro.mobilesdk.digitalkey.ixvobex.internal

import com.ixvobex.smartphone_key.LockManager
import com.ixvobex.smartphone_key.OpenResult
import com.ixvobex.smartphone_key.listeners.LockListener
import com.ixvobex.smartphone_key.net.model.IxvobexKey
import com.ixvobex.smartphone_key.receiver.LockResult
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.InfiniteLockOpener
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class IxvobexLockOpener(
    private val lockManager: LockManager,
    ioScheduler: Scheduler = Schedulers.io()
) : InfiniteLockOpener<IxvobexKey, LockResult>(1L, ioScheduler) {

    /**
     * Keeps the vendor LockResult so retryFunction can tell a scan timeout from other failures.
     */
    class FailedToOpenLockException(val lockResult: LockResult) : Exception()

    override fun mapUnlockResultFunc(vendorOpeningResult: LockResult): UnlockResult {
        /**
         * Only DOORS_OPEN_SUCCESS counts as success; any other value, even one delivered through
         * onLockOpened, becomes UNLOCK_FAIL.
         */
        return when (vendorOpeningResult) {
            LockResult.DOORS_OPEN_SUCCESS -> UnlockResult.UNLOCK_SUCCESS
            else -> UnlockResult.UNLOCK_FAIL
        }
    }

    override fun startOpening(vendorKey: IxvobexKey, logger: Logger) = Single.create<LockResult> { subscriber ->

        logger.info("Start lock opening")

        val lockListener = object : LockListener {

            override fun onDeviceFound() {
                logger.info("Lock was found")
            }

            override fun onLockOpened(openResult: OpenResult) {
                logger.info("On success: ${openResult.result.name}")
                // Emits only while the downstream is still subscribed; after disposal the callback
                // is logged and then ignored.
                if (!subscriber.isDisposed) subscriber.onSuccess(openResult.result)
            }

            override fun onFailure(openResult: OpenResult) {
                if (!subscriber.isDisposed) {
                    logger.error("Exception during lock opening, lockResult: ${openResult.result.name}")
                    // A failure is logged and emitted only if the subscriber is still active.
                    subscriber.onError(FailedToOpenLockException(openResult.result))
                }
            }
        }

        // Single.create runs this block on every subscription, so each new attempt calls openLock
        // again with a new listener.
        lockManager.openLock(vendorKey, lockListener)
    }

    // Only a scan timeout triggers another attempt; every other error is passed on.
    override fun retryFunction(errors: Flowable<out Throwable>, logger: Logger): Flowable<*> {
        // Each error becomes either one emitted item, which asks for another attempt, or that same
        // error, which ends the attempts.
        return errors.flatMap { error ->
            when (error) {
                is FailedToOpenLockException -> when (error.lockResult) {
                    LockResult.SCAN_TIMEOUT -> {
                        logger.info("Can't find lock. Retry.")
                        // Only the fact that an item is emitted matters; its value is never read.
                        Flowable.just(Object())
                    }
                    else -> Flowable.error(error)
                }
                else -> Flowable.error(error)
            }
        }
    }
}
