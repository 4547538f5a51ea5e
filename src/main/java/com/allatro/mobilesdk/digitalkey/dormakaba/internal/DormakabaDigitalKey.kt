/*
 * Scanning starts only while the key is still stored. The lookup by reservation goes through
 * toSingle, and then the SDK wrapper scans that reservation's file. Every opening maps to
 * UNLOCK_SUCCESS, so this stream emits only that or KEY_REVOKED.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Observable
import java.util.NoSuchElementException

/**
 * Offers the reservation's key file to the lock readers while subscribed; every read of it by a
 * reader is an opened door. A key no longer stored reports as revoked.
 */
internal class DormakabaDigitalKey(
    private val allatroKey: AllatroKey,
    private val keyManager: KeyManager,
    private val sdkWrapper: DormakabaSdkWrapper
) : DigitalKeyWithRx {
    override val keyId: String
        get() = allatroKey.keyId

    override fun startScanning(): Observable<UnlockResult> {
        val reservationId = allatroKey.reservationId
        // An empty lookup makes toSingle fail with NoSuchElementException, and onErrorResumeNext
        // turns that into a single KEY_REVOKED; other errors pass through.
        return keyManager.getKey(reservationId)
            .toSingle()
            .flatMapObservable {
                // doFinally stops the file's scan on completion, on error or on dispose.
                sdkWrapper.startScanning(reservationId)
                    .map { UnlockResult.UNLOCK_SUCCESS }
                    .doFinally { sdkWrapper.stopScanning(reservationId) }
            }
            .onErrorResumeNext { error: Throwable ->
                if (error is NoSuchElementException) Observable.just(UnlockResult.UNLOCK_FAIL_KEY_REVOKED)
                else Observable.error(error)
            }
    }
}
