/*
 * Plugs the AssaAbloy vendor SDK into the shared key-creation base. It creates AssaAbloyDigitalKey
 * objects and decides whether a key exists by listing the keys the vendor SDK holds. The local
 * check and the backend sync use that same listing, but the sync first runs the initializer's
 * endpoint update. destroy is passed straight to the initializer. The two schedulers default to io
 * and computation, are only handed to the base class, and callers may pass others.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class AssaAbloyKeyCreator(
    sdkInitializer: AssaAbloySdkInitializer,
    private val openingTrigger: CustomOpeningTrigger,
    private val mobileKeysApi: MobileKeysApiWrapper,
    logger: Logger,

    ioScheduler: Scheduler = Schedulers.io(),
    timerScheduler: Scheduler = Schedulers.computation(),
) : BaseKeyCreator<AssaAbloySdkInitializer>(sdkInitializer, logger, ioScheduler, timerScheduler) {

    /**
     * A new key object is made on each call, but every key shares one trigger and one wrapper. As
     * a result, a subscriber on one key sees statuses from any scan running on the same trigger.
     */
    override fun toDigitalKey(
        allatroKey: AllatroKey,
        keyManager: KeyManager,
        reservation: AllatroReservation,
    ): DigitalKeyWithRx {
        return AssaAbloyDigitalKey(
            allatroKey = allatroKey,
            keyManager = keyManager,
            mobileKeysApi = mobileKeysApi,
            openingTrigger = openingTrigger,
            logger = logger,
        )
    }

    override val lockType: AllatroLockType
        get() = AllatroLockType.ASSA_ABLOY

    /**
     * No local store is read here. Presence is decided only by the vendor SDK's key list.
     */
    override fun isKeyAvailableLocally(
        keyId: String,
        reservation: AllatroReservation,
    ): Single<Boolean> {
        return isKeyAvailableInVendorSdk(keyId)
    }

    override fun syncKeyWithBackend(
        keyCreationInfo: AllatroKeyCreationInfo,
        reservation: AllatroReservation,
    ): Single<Boolean> {
        // andThen subscribes to the listing only after updateEndpoint completes. If the update
        // fails, the listing never runs and the Single fails with that error.
        return sdkInitializer.updateEndpoint()
            .andThen(isKeyAvailableInVendorSdk(keyCreationInfo.keyId))
    }

    private fun isKeyAvailableInVendorSdk(keyId: String): Single<Boolean> {
        // fromCallable defers the listing until subscription. An exception thrown by getMobileKeys
        // or listMobileKeys becomes an error of the Single.
        return Single.fromCallable {
            logger.info("List all AssaAbloy keys")
            mobileKeysApi.getMobileKeys().listMobileKeys()
        }.doOnSuccess {
            // Two keys give something like "[label: A, id1, label: B, id2]". An empty list logs
            // "[]" and then maps to false, because any on an empty list is false.
            val message = it.joinToString(prefix = "[", postfix = "]") {
                "label: ${it.label}, ${it.identifier}"
            }
            logger.info("List of AssaAbloy keys: '$message'")
        }.map { keys ->
            keys.any(aahKeyFilter(keyId))
        }
    }

    /**
     * This class holds no state of its own to release, so only the initializer is torn down.
     */
    override fun destroy(): Completable {
        return sdkInitializer.destroy()
    }
}
