package com.allatro.mobilesdk.digitalkey.rx

import com.allatro.mobilesdk.digitalkey.UnlockResult

import io.reactivex.Observable

/**
 * Exposes a lock opening flow as an Rx stream for the key identified by keyId.
 */
interface DigitalKeyWithRx {
    val keyId: String

    /**
     * Start process of opening lock. Emits the [UnlockResult] of the lock interaction.
     */
    fun startScanning(): Observable<UnlockResult>
}
