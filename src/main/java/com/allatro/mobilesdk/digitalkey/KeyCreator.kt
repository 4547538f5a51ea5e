/*
 * Per-vendor key contract. createKey is handed the backend client, app install, key store and
 * logger by its caller and yields a key that scans for locks. destroy undoes the vendor setup.
 */
package com.allatro.mobilesdk.digitalkey

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Completable
import io.reactivex.Single

/** Makes (or finds) the digital key of a reservation for one lock vendor. */
interface KeyCreator {
    /**
     * The returned key's startScanning emits unlock results.
     */
    fun createKey(
        reservation: AllatroReservation,
        apiClient: KeyCreatorApiClient,
        appInstall: AllatroAppInstall,
        keyManager: KeyManager,
        logger: Logger
    ): Single<DigitalKeyWithRx>

    /** Tears the vendor SDK down (on logout). */
    fun destroy(): Completable
}
