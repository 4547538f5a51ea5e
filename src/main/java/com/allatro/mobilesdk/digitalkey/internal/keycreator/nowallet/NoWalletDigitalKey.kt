/*
 * Exposes a key as a DigitalKeyWithRx whose scanning is delegated to NoWalletSdkWrapper, but only
 * while KeyManager still holds a key for the reservation.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Observable
import java.util.NoSuchElementException

internal class NoWalletDigitalKey(
        private val allatroKey: AllatroKey,
        private val sdkWrapper: NoWalletSdkWrapper,
        private val keyManager: KeyManager)
    : DigitalKeyWithRx {
    override val keyId: String
        get() = allatroKey.keyId

    override fun startScanning(): Observable<UnlockResult> {
        // The stored key is fetched only as a presence check; the constructor's allatroKey is what
        // gets scanned.
        return keyManager.getKey(allatroKey.reservationId)
                .toSingle()
                .flatMapObservable { proceedScanning(allatroKey) }
                .onErrorResumeNext { error: Throwable ->
                    if (error is NoSuchElementException) {
                        // An empty key lookup makes toSingle fail with NoSuchElementException,
                        // which is reported as revoked. A NoSuchElementException raised by the
                        // scanning stream itself also lands here and is reported the same way.
                        Observable.just(UnlockResult.UNLOCK_FAIL_KEY_REVOKED)
                    } else {
                        // Any other error is rethrown and reaches the subscriber as an error.
                        throw error
                    }
                }
    }

    private fun proceedScanning(allatroKey: AllatroKey): Observable<UnlockResult> = sdkWrapper.startScanning(allatroKey)
}
