/*
 * Fills in BaseKeyCreator's vendor steps. Asking for a new key first stores a blacklist date. The
 * local check looks at the SDK's files without the server, the sync check fetches from the server
 * first, and the key it wraps scans with the same SDK. Every step reaches the SDK through one
 * wrapper fetched lazily.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.init.DormakabaSdkInitializerImpl
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.DormakabaBlacklistKeyManager
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Completable
import io.reactivex.Single
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

/**
 * Keys that the backend deploys as key files to the registered telmerex SDK: a reservation has a
 * key when the SDK holds a file of it made after the reservation's blacklist date.
 */
internal class DormakabaKeyCreator(
    sdkInitializer: DormakabaSdkInitializerImpl,
    private val blacklistKeyManager: DormakabaBlacklistKeyManager,
    logger: Logger
) : BaseKeyCreator<DormakabaSdkInitializerImpl>(sdkInitializer, logger) {

    override val lockType: AllatroLockType
        get() = AllatroLockType.DORMAKABA

    /**
     * Asked of the init wrapper on first use and kept from then on.
     */
    private val sdkWrapper: DormakabaSdkWrapper by lazy { sdkInitializer.sdkInitWrapper.getSdkWrapper() }

    /** Files made before a new key is asked for no longer count as the reservation's key. */
    override fun prepareKeyGeneration(reservation: AllatroReservation): Completable =
        blacklistKeyManager.saveBlacklistKeyDate(reservation.id, LocalDateTime.now(ZoneOffset.UTC))

    /**
     * The lookup is by reservation id alone, and false keeps it to the files already on the
     * device.
     */
    override fun isKeyAvailableLocally(keyId: String, reservation: AllatroReservation): Single<Boolean> =
        sdkWrapper.isThereKeyForReservation(reservation.id, false)

    /**
     * true makes the SDK fetch newly deployed files from the server before answering; only the
     * reservation id is passed on.
     */
    override fun syncKeyWithBackend(keyCreationInfo: AllatroKeyCreationInfo, reservation: AllatroReservation): Single<Boolean> =
        sdkWrapper.isThereKeyForReservation(reservation.id, true)

    /**
     * The key shares this creator's SDK wrapper.
     */
    override fun toDigitalKey(allatroKey: AllatroKey, keyManager: KeyManager, reservation: AllatroReservation): DigitalKeyWithRx =
        DormakabaDigitalKey(allatroKey, keyManager, sdkWrapper)

    /**
     * SDK teardown completes before the stored dates are removed, so if teardown fails the dates
     * are kept.
     */
    override fun destroy(): Completable = sdkInitializer.destroy().andThen(blacklistKeyManager.removeAllKeyDates())
}
