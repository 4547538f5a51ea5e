/*
 * Builds the dormakaba key creator. One telmerex SDK manager and one blacklist manager are handed
 * to the init wrapper, and the same blacklist manager also goes to the key creator, so both work
 * with the same stored dates. The settings come from the application's meta-data each time a
 * creator is built.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba

import android.content.Context
import android.content.pm.PackageManager
import androidx.room.Room
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaKeyCreator
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaSettings
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.init.DormakabaSdkInitWrapperImpl
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.init.DormakabaSdkInitializerImpl
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.DormakabaBlacklistKeyManagerImpl
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db.DormakabaBlacklistDatabase
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersisterImpl
import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager

/**
 * A factory which instantiates [KeyCreator] associated with [AllatroLockType.DORMAKABA] locks.
 *
 * The wallet and its backend are the app's settings: the application's meta-data
 * [META_WALLET_ID], [META_WALLET_USER_NAME], [META_WALLET_PASSWORD] and [META_SERVER_URL].
 */
class DormakabaKeyCreatorFactory : KeyCreatorFactory {

    override val lockType: AllatroLockType
        get() = AllatroLockType.DORMAKABA

    override fun buildKeyCreator(
        context: Context,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment
    ): KeyCreator {
        // A new manager is made on every buildKeyCreator call.
        val telmerexSdk = TelmerexMobileSdkManager(context)
        // A Room database under DormakabaBlacklistDatabase.NAME, built with the default builder
        // options; only its DAO is kept.
        val blacklistKeyManager = DormakabaBlacklistKeyManagerImpl(
            Room.databaseBuilder(context, DormakabaBlacklistDatabase::class.java, DormakabaBlacklistDatabase.NAME)
                .build()
                .blacklistKeyDao()
        )
        // The init wrapper gets the same blacklist manager and SDK manager that the rest of this
        // method uses.
        val sdkInitWrapper = DormakabaSdkInitWrapperImpl(
            dormakabaBlacklistKeyManager = blacklistKeyManager,
            sdk = telmerexSdk,
            settings = settings(context),
            logger = logger
        )
        // The destroy persister is keyed by lock type, so its record stays apart from other
        // vendors' records.
        val sdkInitializer = DormakabaSdkInitializerImpl(
            sdkInitWrapper,
            logger,
            LockSdkDestroyPersisterImpl(context, AllatroLockType.DORMAKABA)
        )
        // The creator takes the same blacklist manager instance as the init wrapper.
        return DormakabaKeyCreator(sdkInitializer, blacklistKeyManager, logger)
    }

    private fun settings(context: Context): DormakabaSettings {
        // GET_META_DATA makes the application info carry its meta-data Bundle, and metaData is
        // null when the application declares none.
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // A missing key or missing meta-data gives an empty string, and a non-string value is
        // turned into text with toString.
        fun value(name: String): String = metaData?.get(name)?.toString() ?: ""
        // A wallet id that is missing or not a whole number becomes 0L; the other settings keep
        // empty strings.
        return DormakabaSettings(
            walletId = value(META_WALLET_ID).toLongOrNull() ?: 0L,
            walletUserName = value(META_WALLET_USER_NAME),
            walletPassword = value(META_WALLET_PASSWORD),
            serverUrl = value(META_SERVER_URL)
        )
    }

    companion object {
        /**
         * Meta-data names under which the application supplies each setting.
         */
        const val META_WALLET_ID = "com.allatro.mobilesdk.digitalkey.dormakaba.WALLET_ID"
        const val META_WALLET_USER_NAME = "com.allatro.mobilesdk.digitalkey.dormakaba.WALLET_USER_NAME"
        const val META_WALLET_PASSWORD = "com.allatro.mobilesdk.digitalkey.dormakaba.WALLET_PASSWORD"
        const val META_SERVER_URL = "com.allatro.mobilesdk.digitalkey.dormakaba.SERVER_URL"
    }
}
