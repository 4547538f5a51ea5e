/*
 * Builds the AssaAbloy key creator by wiring a single opening trigger and a single API wrapper
 * into both the SDK initializer and the key creator. The trigger is created first because the
 * wrapper needs it, and the wrapper then goes to both the initializer and the creator, so they all
 * share one instance. The settings come from the constructor values, and the lock-service-code
 * list falls back to the companion default. Each call to buildKeyCreator builds a fresh set of
 * objects, and nothing is cached between calls.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy

import android.content.Context
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.AssaAbloyKeyCreator
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.AssaAbloySdkInitializerImpl
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.AssaAbloySettings
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.CustomOpeningTrigger
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.MobileKeysApiWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersisterImpl

/**
 * @param assaAbloyAppId Used for AssaAbloy SDK initialization. "AAH-ALLATRO" by default.
 * @param assaAbloyAppDescription Used for AssaAbloy SDK initialization. "Application that uses Allatro SDK for Android" by default.
 * @param defaultLockServiceCodes Default lock service codes passed to the AssaAbloy settings.
 */
class AssaAbloyKeyCreatorFactory(
    private val assaAbloyAppId: String = "AAH-ALLATRO",
    private val assaAbloyAppDescription: String = "Application that uses Allatro SDK for Android",
    private val defaultLockServiceCodes: List<Int> = DEFAULT_LOCK_SERVICE_CODES,
) : KeyCreatorFactory {

    override val lockType: AllatroLockType
        get() = AllatroLockType.ASSA_ABLOY

    override fun buildKeyCreator(
        context: Context,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment,
    ): KeyCreator {

        // Both the wrapper and the returned key creator hold this one instance, so they share its
        // state.
        val openingTrigger = CustomOpeningTrigger(context, logger)
        val mobileKeysApiWrapper = MobileKeysApiWrapperImpl(context, openingTrigger, logger)

        val settings = AssaAbloySettings(
            assaAbloyAppId = assaAbloyAppId,
            assaAbloyAppDescription = assaAbloyAppDescription,
            defaultLockServiceCodes = defaultLockServiceCodes
        )

        // This persister is created with the same ASSA_ABLOY type that lockType reports, and only
        // the initializer receives it.
        val lockSdkDestroyPersister = LockSdkDestroyPersisterImpl(context, AllatroLockType.ASSA_ABLOY)

        val sdkInitializer = AssaAbloySdkInitializerImpl(
            assaAbloySettings = settings,
            mobileKeysApi = mobileKeysApiWrapper,
            logger = logger,
            lockSdkDestroyPersister = lockSdkDestroyPersister
        )

        // The creator gets the same wrapper the initializer was built with, so both act on the
        // same vendor API object.
        return AssaAbloyKeyCreator(sdkInitializer, openingTrigger, mobileKeysApiWrapper, logger)
    }

    companion object {
        /**
         * Used only when the caller passes no list of its own. Every factory relying on the
         * default shares this single read-only list.
         */
        private val DEFAULT_LOCK_SERVICE_CODES = listOf(1, 9)
    }
}
