/*
 * Wraps one backend key as a digital key. Scanning first looks up the stored key by reservation,
 * starts vendor scanning with that stored key's id, and then maps each status from the shared
 * opening trigger to an unlock result. A missing stored key ends the stream with a revoked result.
 * Scanning is stopped whenever the stream ends or is disposed.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.NoSuchElementException

internal class AssaAbloyDigitalKey(
    private val allatroKey: AllatroKey,
    private val keyManager: KeyManager,
    private val mobileKeysApi: MobileKeysApiWrapper,
    private val openingTrigger: CustomOpeningTrigger,
    private val logger: Logger
) : DigitalKeyWithRx {
    override val keyId: String
        get() = allatroKey.keyId

    /**
     * If the lookup yields no key, toSingle fails with NoSuchElementException, and that error
     * becomes a single UNLOCK_FAIL_KEY_REVOKED. Any other error is rethrown. doFinally calls
     * stopScanning on completion, on error or on dispose, even when scanning was never started.
     */
    override fun startScanning(): Observable<UnlockResult> {
        // Scanning is started on the main thread
        return keyManager.getKey(allatroKey.reservationId)
            .toSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapObservable { proceedScanning(it.keyId) }
            .doOnNext {
                logger.info("AssaAbloy key opening status: '$it'")
            }
            .onErrorResumeNext { error: Throwable ->
                when (error) {
                    is NoSuchElementException -> Observable.just(UnlockResult.UNLOCK_FAIL_KEY_REVOKED)
                    else -> throw error
                }
            }
            .doFinally {
                mobileKeysApi.stopScanning()
            }
    }

    /**
     * Scanning starts at subscribe time, so each new subscription starts it again. The id used is
     * the stored key's id, not allatroKey.keyId.
     */
    private fun proceedScanning(keyId: String): Observable<UnlockResult> {
        return openingTrigger.currentStatus
            .doOnSubscribe {
                mobileKeysApi.startScanning(keyId)
            }
            .map {
                // Only SUCCESS maps to UNLOCK_SUCCESS. Every other status becomes UNLOCK_FAIL, and
                // the stream keeps emitting after a failure.
                when (it) {
                    OpeningStatus.SUCCESS -> UnlockResult.UNLOCK_SUCCESS
                    else -> UnlockResult.UNLOCK_FAIL
                }
            }
    }
}
