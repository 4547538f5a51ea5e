/*
 * Builds the key creator for Onity locks. It first picks an Onity environment from the given API
 * environment. It then wires one DKFramework instance and one auth code cache into both the lock
 * opener and the OnitySdkWrapper. The wrapper also receives the keystore and a key material
 * downloader, and is handed to a NoWalletKeyCreator tagged with this factory's lock type.
 */
package com.allatro.mobilesdk.digitalkey.onity

import android.content.Context

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.ProdEnvironment
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.onity.internal.DKFramework
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityAuthCodeCache
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityEnvironment
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityLockOpener
import com.allatro.mobilesdk.digitalkey.onity.internal.OnitySdkWrapper
import com.allatro.mobilesdk.digitalkey.onity.internal.ProdOnityEnvironment
import com.allatro.mobilesdk.digitalkey.onity.internal.StagingOnityEnvironment
import com.squareup.okhttp.OkHttpClient

class OnityKeyCreatorFactory : KeyCreatorFactory {
    override fun buildKeyCreator(
        context: Context,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment
    ): KeyCreator {

        // Only a host match with ProdEnvironment selects production; every other environment,
        // including unrecognised ones, falls back to staging.
        val onityEnvironment: OnityEnvironment = if (environment.hostMatches(ProdEnvironment)) {
            ProdOnityEnvironment
        } else {
            StagingOnityEnvironment
        }

        logger.info("Onity key creator factory: server environment is '${environment::class.java.simpleName}' -> '${onityEnvironment::class.java.simpleName}' is used")

        val onitySdkWrapper = DKFramework(
            context,
            logger,
            onityEnvironment
        )
        // This one cache instance goes to the lock opener and the wrapper, so both work against
        // the same keystore-backed cache.
        val authCodeCache = OnityAuthCodeCache(keystore)

        val onityLockOpener = OnityLockOpener(
            authCodeCache,
            onitySdkWrapper
        )

        // Each buildKeyCreator call creates fresh Gson and OkHttpClient instances for the
        // downloader.
        val sdkWrapper = OnitySdkWrapper(
            authCodeCache,
            onitySdkWrapper,
            Gson(),
            onityLockOpener,
            keystore,
            KeyMaterialDownloaderImpl(
                Gson(),
                OkHttpClient(),
                logger
            ),
            logger
        )

        // Passes the lockType property below, so the created key creator is tagged ONITY.
        return NoWalletKeyCreator(sdkWrapper, lockType, logger)
    }

    override val lockType: AllatroLockType
        get() = AllatroLockType.ONITY
}
