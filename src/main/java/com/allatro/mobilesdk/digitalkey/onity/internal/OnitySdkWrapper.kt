/*
 * Adapts Onity key material to the shared no-wallet key wrapper. Key material is read either as a
 * JSON object mapped to OnityKey or as a bare string, and validation checks only its auth code
 * format. saveKeyMaterialRx resets the Onity framework and authorizes with the auth code. Only
 * when the asynchronous callback reports success does it cache the parsed key, persist the raw
 * material through the base class and complete the Completable. Other errors fail it with an
 * OnityFrameworkException.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.google.gson.Gson
import com.google.gson.stream.JsonToken
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.brivono.fs.trframework.TRError
import com.brivono.fs.trframework.TRFrameworkError
import io.reactivex.Completable
import java.io.IOException
import java.io.StringReader

internal class OnitySdkWrapper(
    private val authCodeCache: OnityAuthCodeCache,
    private val dkFramework: DKFramework,
    private val gson: Gson,
    // lockOpener, keystore, keyDownloader, logger are all passed to the super constructor
    lockOpener: OnityLockOpener,
    keystore: Keystore,
    keyDownloader: KeyMaterialDownloader,
    logger: Logger,
) : NoWalletSdkWrapperImpl<OnityKey>(
    lockOpener,
    keystore,
    keyDownloader,
    logger
) {

    /**
     * Maps the key material to an OnityKey and throws an IllegalArgumentException
     * if its auth code fails DKValidation.isValidAuthCodeFormat()
     */
    @Throws(IOException::class)
    override fun validateKeyMaterial(keyMaterial: String) {
        // A JSON object that Gson cannot map to OnityKey throws from here, before the format check
        // runs.
        val vendorKey = mapKeyInfoToVendorKey(keyMaterial)
        if (!DKValidation.isValidAuthCodeFormat(vendorKey.authCode)) {
            throw kotlin.IllegalArgumentException("Invalid auth code")
        }
    }

    /**
     * peek sits inside runCatching, so input that makes peek throw falls back to the plain branch
     * just as a non-object token does. For example, "{...}" is parsed by Gson, while "ABC123" is
     * not.
     */
    override fun mapKeyInfoToVendorKey(keyMaterial: String): OnityKey =
        gson.newJsonReader(StringReader(keyMaterial)).use { jsonReader ->
            if (runCatching { jsonReader.peek() }.getOrNull() == JsonToken.BEGIN_OBJECT) {
                gson.fromJson(jsonReader, OnityKey::class.java)
            } else {
                // The whole raw string goes into the key unchanged, with null as the second value,
                // so a bare key has no locations.
                OnityKey(keyMaterial, null)
            }
        }

    override fun saveKeyMaterialRx(keystoreId: String, keyMaterial: String): Completable {
        return Completable.create { emitter ->
            val vendorKey: OnityKey = mapKeyInfoToVendorKey(keyMaterial)

            val authCode = vendorKey.authCode
            val locations = vendorKey.locations
            logger.debug("Auth start code=[$authCode] / locations=[$locations]")
            dkFramework.resetFramework()

            dkFramework.authorize(authCode, object : DKFramework.ErrorDelegate {
                override fun onComplete(error: TRError?) {
                    // TRFrameworkErrorSyncActive counts as success, so authorizing while a sync is
                    // running still stores and saves the key.
                    if (error == null || error.errorCode == TRFrameworkError.TRFrameworkErrorSyncActive) {
                        // yay, we were successful
                        logger.debug("Auth complete, error=$error")
                        authCodeCache.store(vendorKey)
                        // The original keyMaterial string is persisted, not the parsed OnityKey,
                        // and only after the cache holds the key.
                        saveKeyMaterial(keystoreId, keyMaterial)
                        emitter.onComplete()
                    } else {
                        logger.warning("Auth complete, error=$error")
                        // tryOnError avoids routing the error to RxJava's global handler if the
                        // subscriber has already disposed.
                        emitter.tryOnError(OnityException.OnityFrameworkException(error))
                    }
                }
            })
        }
    }
}
