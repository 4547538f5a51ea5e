/*
 * Builds the key creator for IXVOBEX locks. One Gson instance and a vendor LockManager bound to
 * the given context go into an IxvobexSdkWrapper, together with the keystore, the logger and a key
 * material downloader on a new OkHttpClient. That wrapper is then placed in the shared
 * NoWalletKeyCreator, tagged with this factory's lockType. Each call to buildKeyCreator creates
 * all of these objects anew.
 */
package com.allatro.mobilesdk.digitalkey.ixvobex

import android.content.Context
import com.google.gson.Gson
import com.ixvobex.smartphone_key.LockManager
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.ixvobex.internal.IxvobexLockOpener
import com.allatro.mobilesdk.digitalkey.ixvobex.internal.IxvobexSdkWrapper
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.squareup.okhttp.OkHttpClient

/**
 * Builds the key creator for Ixvobex locks by wrapping a Ixvobex SDK adapter in the shared no-wallet
 * key creator.
 */
class IxvobexKeyCreatorFactory : KeyCreatorFactory {

    override fun buildKeyCreator(
        context: Context,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment
    ): KeyCreator {

        // The same Gson instance goes to both the downloader and the wrapper, so both use one JSON
        // setup.
        val gson = Gson()
        // The opener wraps a LockManager tied to the caller's context, which the vendor SDK needs
        // to reach the lock.
        val lockOpener = IxvobexLockOpener(LockManager(context))

        return NoWalletKeyCreator(
            sdkWrapper = IxvobexSdkWrapper(
                lockOpener = lockOpener,
                keystore = keystore,
                networkClient = KeyMaterialDownloaderImpl(gson, OkHttpClient(), logger),
                gson = gson,
                logger = logger
            ),
            lockType = lockType,
            logger = logger
        )
    }

    /**
     * Returns IXVOBEX, and buildKeyCreator passes this same value to the creator, so the factory
     * and its creator report the same lock type.
     */
    override val lockType: AllatroLockType
        get() = AllatroLockType.IXVOBEX
}
