/*
 * Builds the no-wallet key creator for MIWA locks. The ALV2 serial key is read from the
 * application's meta-data. Every call wires a fresh key database, lock opener, key-material
 * downloader and SDK wrapper into a new NoWalletKeyCreator.
 */
package com.allatro.mobilesdk.digitalkey.miwa

import android.content.Context
import android.content.pm.PackageManager
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.miwa.internal.MiwaLockOpener
import com.allatro.mobilesdk.digitalkey.miwa.internal.MiwaSdkWrapper
import com.google.gson.Gson
import com.squareup.okhttp.OkHttpClient
import com.zallania.alv2core.data.Alv2KeyDatabase

/**
 * A factory which instantiates [KeyCreator] associated with [AllatroLockType.MIWA] locks. The
 * serial key the app was given for the ALV2 SDK is the application's meta-data [META_SERIAL_KEY].
 */
class MiwaKeyCreatorFactory : KeyCreatorFactory {

    override val lockType: AllatroLockType
        get() = AllatroLockType.MIWA

    override fun buildKeyCreator(
        context: Context,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment
    ): KeyCreator {
        // metaData is null when the app declares none, and getString returns null when the entry
        // is absent; in either case serialKey is null and is passed on as it is.
        val serialKey = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(META_SERIAL_KEY)
        val keyDatabase = Alv2KeyDatabase(context)
        // The lock opener gets the application Context, so its broadcast receiver is not tied to a
        // shorter-lived Context; the downloader gets its own new Gson and OkHttpClient.
        return NoWalletKeyCreator(
            MiwaSdkWrapper(
                keyDatabase,
                MiwaLockOpener(context.applicationContext, serialKey),
                keystore,
                KeyMaterialDownloaderImpl(Gson(), OkHttpClient(), logger),
                logger
            ),
            lockType,
            logger
        )
    }

    companion object {
        const val META_SERIAL_KEY = "com.allatro.mobilesdk.digitalkey.miwa.SERIAL_KEY"
    }
}
