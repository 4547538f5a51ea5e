/*
 * Builds the key creator used for Salto locks by nesting the pieces inward to outward. A BLE
 * opener and a key-material downloader go into a Salto SDK wrapper, and that wrapper goes into a
 * generic NoWalletKeyCreator. The keystore, logger and context come from the caller.
 */
package com.allatro.mobilesdk.digitalkey.salto

import android.content.Context

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.salto.internal.SaltoLockOpener
import com.allatro.mobilesdk.digitalkey.salto.internal.SaltoSdkWrapper
import com.oblevex.justinmobile.sdk.ble.JustinBle
import com.squareup.okhttp.OkHttpClient

/**
 * A factory which instantiates [KeyCreator] associated with [AllatroLockType.SALTO] locks
 */
class SaltoKeyCreatorFactory : KeyCreatorFactory {

    /**
     * Each call builds new JustinBle, Gson and OkHttpClient instances, so separate creators share
     * only the keystore and logger passed in. The environment argument is accepted but not passed
     * to any of these objects.
     */
    override fun buildKeyCreator(context: Context,
                                 keystore: Keystore,
                                 logger: Logger,
                                 environment: ApiEnvironment): KeyCreator =
        NoWalletKeyCreator(
            sdkWrapper = SaltoSdkWrapper(
                lockOpener = SaltoLockOpener(JustinBle(context)),
                keystore = keystore,
                keyDownloader = KeyMaterialDownloaderImpl(Gson(), OkHttpClient(), logger),
                logger = logger
            ),
            lockType = lockType,
            logger = logger
        )

    /**
     * Reused by buildKeyCreator to tag the created NoWalletKeyCreator, so the factory and its
     * creators always report SALTO.
     */
    override val lockType: AllatroLockType get() = AllatroLockType.SALTO
}
