/*
 * ViewModel for a digital-key door unlock screen: it fetches the reservation's key from an Rx SDK,
 * scans for locks and posts UI models to a LiveData. resume() shows a loading state, fetches the
 * key, then calls startScanning(). Each scan result becomes a success, revoked-key or error model,
 * and a 30-second countdown ends the scan by raising LockScanningTimeout. All Rx work goes into
 * one CompositeDisposable, so stopScanning() and pause() cancel both the scan and any pending
 * delayed retry. The timeoutReached flag blocks new scans until onScanningRetryResult(true) clears
 * it.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

import android.os.CountDownTimer
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DigitalKeyFragmentViewModelImpl(
    private val reservationId: String,
    private val isAssaAbloy: Boolean,
    private val roomNumber: String,
    private val sdk: Single<AllatroMobileSdkWithRx>,
    private val logger: Logger
) : ViewModel(), DigitalKeyFragmentViewModel {

    // Emits once the lock scanning timeout has elapsed
    private val timer = object : ObservableOnSubscribe<Long> {
        // Holds the latest subscriber; the single CountDownTimer only reports to it, and it is set
        // before the timer can start.
        private lateinit var emitter: ObservableEmitter<Long>

        private val countDownTimer =
            object : CountDownTimer(TimeUnit.SECONDS.toMillis(LOCK_SCANNING_TIMEOUT), RX_SECOND) {

                override fun onFinish() {
                    // tryOnError drops the error if the downstream is already disposed, so a
                    // finish after cancellation does not end up as an undeliverable error.
                    emitter.tryOnError(LockScanningTimeout())
                }

                override fun onTick(millisUntilFinished: Long) {
                    // don't track.
                }
            }

        override fun subscribe(emitter: ObservableEmitter<Long>) {
            this.emitter = emitter
            // Cancels only when this subscriber is still the current one, so disposing an older
            // scan does not stop a newer scan's countdown.
            emitter.setCancellable { if (this.emitter === emitter) countDownTimer.cancel() }
            // Cancelling before starting restarts the full countdown for each new subscription.
            countDownTimer.cancel()
            countDownTimer.start()
        }
    }

    private val subscriptions = CompositeDisposable()
    private val isKeyActivatedSub = CompositeDisposable()
    /**
     * Set on timeout, on a revoked key or when the user declines a retry; startScanning returns
     * early while it is true.
     */
    private var timeoutReached = false

    override val currentView: LiveData<DigitalKeyFragmentModel>
        get() = mutableCurrentView
    private val mutableCurrentView = MutableLiveData<DigitalKeyFragmentModel>()

    override fun resume() {
        logger.debug("DigitalKey: ${"All conditions are met to unlock door, searching lock to open"}")
        getKeyAndStartScanning()
    }

    override fun pause() {
        logger.debug("DigitalKeyFragmentPresenter pause(). DigitalKey: ${"STOP OpenDoorScenario()"}")
        stopScanning()
    }

    override fun unsubscribe() {
        subscriptions.clear()
        isKeyActivatedSub.clear()
    }

    override fun onScanningRetryResult(retry: Boolean) {
        // A retry clears the flag so startScanning can run; declining keeps it set and shows
        // StopScanning.
        timeoutReached = !retry
        if (!retry) {
            mutableCurrentView.postValue(StopScanning)
        } else {
            startScanning()
        }
    }

    @VisibleForTesting
    internal fun schedulerDefaultState(onNextCallback: () -> Unit = { }) {
        // Show default state after 3 sec
        Observable.just(Any()).delay(TIMEOUT_FOR_SCANNING_RESULT_MESSAGE, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onNextCallback()
            }
            .addTo(subscriptions)
    }

    private fun getKeyAndStartScanning() {
        // The extra true marks the initial loading state; startScanning posts the same model with
        // the default for that argument.
        mutableCurrentView.postValue(UnlockingModel(isAssaAbloy, roomNumber, true))

        // A successful fetch only triggers startScanning, which requests the key again; a failure
        // shows the error model.
        sdk.flatMap { rxSdk: AllatroMobileSdkWithRx ->
            rxSdk.getDigitalKey(reservationId)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ digitalKey: DigitalKeyWithRx ->
                startScanning()
            }) { throwable: Throwable? ->
                logger.error("Couldn't key digital key", throwable)
                onUnlockFail()
            }.addTo(subscriptions)
    }

    @VisibleForTesting
    internal fun startScanning() {
        if (timeoutReached) {
            logger.info("Skip lock scanning because timeout was reached")
            return
        }
        logger.info("DigitalKey start scanning for locks in range")
        mutableCurrentView.postValue(UnlockingModel(isAssaAbloy, roomNumber))

        sdk.flatMapObservable { rxSdk: AllatroMobileSdkWithRx ->
            rxSdk.getDigitalKey(reservationId)
                .flatMapObservable { key: DigitalKeyWithRx ->
                    key.startScanning()
                }.flatMap { result: UnlockResult ->
                    if (result == UnlockResult.UNLOCK_FAIL_KEY_REVOKED) {
                        // Removes the revoked key from the SDK, then re-emits the original result
                        // once removal completes.
                        rxSdk.removeDigitalKey(reservationId)
                            .toSingleDefault(result)
                            .toObservable()
                    } else {
                        Observable.just(result)
                    }
                }
        }.subscribeOn(Schedulers.io())
            .takeUntil(Observable.create(timer).map {
                throw LockScanningTimeout()
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ doorUnlockResult ->
                logger.info("Door open result: $doorUnlockResult")
                when (doorUnlockResult) {
                    UnlockResult.UNLOCK_SUCCESS -> {
                        mutableCurrentView.postValue(UnlockSuccessModel)
                        // The success model stays visible for 3 seconds, then StopScanning is
                        // posted.
                        schedulerDefaultState {
                            finishScanning()
                        }
                    }
                    UnlockResult.UNLOCK_FAIL_KEY_REVOKED -> {
                        logger.debug("Key revoked, stop scanning")
                        // Blocks any later startScanning, for example one from a pending retry,
                        // until the user chooses to retry.
                        timeoutReached = true
                        mutableCurrentView.postValue(KeyExpiredDialog)
                        // Clearing subscriptions disposes this scan, which cancels its countdown
                        // through setCancellable.
                        stopScanning()
                    }
                    else -> {
                        logger.error("Unsupported doorUnlockResult: $doorUnlockResult")
                        onUnlockFail()
                        // Retries after 3 seconds. The delayed call is held in subscriptions, so
                        // pause() or stopScanning() cancels it.
                        schedulerDefaultState {
                            startScanning()
                        }
                    }
                }
            }) { throwable ->
                if (throwable is LockScanningTimeout) {
                    // Reached 30 seconds after the scan subscribed, unless a result or a stop
                    // disposed it first.
                    logger.info("Scanning timeout was reached, stop scanning")
                    timeoutReached = true
                    mutableCurrentView.postValue(ScanningTimeoutDialog)
                    stopScanning()
                } else {
                    logger.error("Door open failed", throwable)
                    onUnlockFail()
                    schedulerDefaultState {
                        startScanning()
                    }
                }
            }.addTo(subscriptions)
    }

    @VisibleForTesting
    internal fun onUnlockFail() {
        mutableCurrentView.postValue(UnlockErrorModel(false))
    }

    @VisibleForTesting
    internal fun stopScanning() {
        logger.debug("DigitalKey: DigitalKeyFragmentPresenter: Stop Scanning. Unsubscribe from OpenDoor Observable")
        // clear() disposes everything but leaves the container usable, so a later resume() can add
        // new subscriptions.
        subscriptions.clear()
    }

    @VisibleForTesting
    internal fun finishScanning() {
        mutableCurrentView.postValue(StopScanning)
    }

    class LockScanningTimeout : RuntimeException("Lock scanning timeout was reached")

    companion object {
        /**
         * Tick interval of the countdown in milliseconds; the ticks themselves are ignored.
         */
        private const val RX_SECOND = 1000L
        const val LOCK_SCANNING_TIMEOUT = 30L
        /**
         * Delay in seconds before the screen leaves a success or error state.
         */
        const val TIMEOUT_FOR_SCANNING_RESULT_MESSAGE = 3L
    }
}
