/*
 * Gives BaseKeyCreator its hooks for no-wallet locks and passes it a NoOpSdkInitializer. Checking
 * for a local key, syncing with the backend and building the DigitalKeyWithRx all go through the
 * same sdkWrapper. That sdkWrapper is also handed to every NoWalletDigitalKey this class creates,
 * so keys saved during sync are the ones later read for scanning.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.keycreator.NoOpSdkInitializer
import com.allatro.mobilesdk.digitalkey.internal.keycreator.VendorSdkInitializer
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class NoWalletKeyCreator(
    private val sdkWrapper: NoWalletSdkWrapper,
    override val lockType: AllatroLockType,
    logger: Logger,
    ioScheduler: Scheduler = Schedulers.io(),
    timerScheduler: Scheduler = Schedulers.computation()
) : BaseKeyCreator<VendorSdkInitializer>(NoOpSdkInitializer(), logger, ioScheduler, timerScheduler) {

    /**
     * The reservation is not used here; the key is built from the AllatroKey, the shared
     * sdkWrapper and the KeyManager.
     */
    override fun toDigitalKey(allatroKey: AllatroKey, keyManager: KeyManager, reservation: AllatroReservation): DigitalKeyWithRx {
        return NoWalletDigitalKey(allatroKey, sdkWrapper, keyManager)
    }

    override fun isKeyAvailableLocally(keyId: String, reservation: AllatroReservation): Single<Boolean> {
        // The key is looked up by a AllatroKey built from the key id and the reservation id, so both
        // must match what was saved.
        return sdkWrapper.isThereKey(AllatroKey(keyId, reservation.id))
    }

    override fun syncKeyWithBackend(keyCreationInfo: AllatroKeyCreationInfo, reservation: AllatroReservation): Single<Boolean> {
        // The reservation is ignored. With NoWalletSdkWrapperImpl this emits true when material
        // was downloaded, validated and saved, and false when the download yields nothing.
        return sdkWrapper.tryToDownloadAndSaveKey(keyCreationInfo)
    }

    override fun destroy(): Completable {
        // This class holds nothing to release, so teardown completes at once.
        return Completable.complete()
    }
}
