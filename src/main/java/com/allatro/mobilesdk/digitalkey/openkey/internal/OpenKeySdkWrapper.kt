/*
 * Validates, parses and stores OpenKey key material, then authenticates and initializes the vendor
 * SDK when a key is saved. Key material is either a JSON object deserialized into OpenKey or a
 * plain string taken as the auth code. saveKeyMaterialRx chains two Completables. The first
 * authenticates with the auth code and persists the material only on a successful session. The
 * second runs only after the first completes and initializes the SDK instance. Both stages reach
 * the SDK through openKeyProvider, whose initializationRequired flag is set before authentication
 * and cleared when initialization succeeds.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

import android.app.Application
import com.google.gson.Gson
import com.google.gson.stream.JsonToken
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.openkey.OpenKeySdkConfig
import com.miviza.sdk.api.response.session.SessionResponse
import io.reactivex.Completable
import java.io.StringReader

internal class OpenKeySdkWrapper(
    private val application: Application,
    private val openKeyProvider: OpenKeyInstanceProvider,
    private val gson: Gson,
    lockOpener: OpenKeyOpener,
    keystore: Keystore,
    keyDownloader: KeyMaterialDownloader,
    logger: Logger,
) : NoWalletSdkWrapperImpl<OpenKey>(lockOpener, keystore, keyDownloader, logger) {

    /**
     * Throws IllegalArgumentException when the parsed auth code is blank, for example when the key
     * material is an empty or all-space string in the plain-string form.
     */
    override fun validateKeyMaterial(keyMaterial: String) {
        val keyInfo = mapKeyInfoToVendorKey(keyMaterial)

        require(keyInfo.authCode.isNotBlank()) { "Invalid auth code" }
    }

    override fun mapKeyInfoToVendorKey(keyMaterial: String): OpenKey {
        return gson.newJsonReader(StringReader(keyMaterial)).use {
            // A failed peek, as on empty input, yields null and falls through to the plain-string
            // branch, as does any token that is not an object. So "ABC123" becomes
            // OpenKey("ABC123", null), with the whole raw string used as the auth code.
            when (runCatching { it.peek() }.getOrNull()) {
                JsonToken.BEGIN_OBJECT -> gson.fromJson(it, OpenKey::class.java)
                else -> OpenKey(keyMaterial, null)
            }
        }
    }

    /**
     * Completable.create defers the work, so nothing runs until subscription, and each
     * subscription authenticates again with the same material.
     */
    override fun saveKeyMaterialRx(keystoreId: String, keyMaterial: String): Completable =
        Completable.create { emitter ->
            // check/save auth code
            val keyInfo = mapKeyInfoToVendorKey(keyMaterial)
            val authCode = keyInfo.authCode
            logger.debug("Auth start, room=[${keyInfo.room?.firstOrNull()}]")

            // Stays true unless the initialize stage reports initializationSuccess;
            // initializationFailure sets it back to true.
            openKeyProvider.initializationRequired = true
            openKeyProvider
                .getInstance(application)
                .authenticate(
                    authCode,
                    GlobalOpenKeyCallback.wrap(object : EmptyOpenKeyCallBack(logger) {

                        override fun sessionResponse(sessionResponse: SessionResponse?) {
                            logger.debug("Auth complete, sessionResponse=$sessionResponse")
                            // A null response, or a success value other than true, counts as
                            // failure. The key material is saved only here, before initialization,
                            // so it remains stored even if the second stage later fails.
                            if (sessionResponse?.success == true) {
                                saveKeyMaterial(keystoreId, keyMaterial)
                                emitter.onComplete()
                            } else {
                                logger.warning("Auth complete, bad response")
                                emitter.tryOnError(IllegalStateException("bad response"))
                            }
                        }

                        override fun sessionFailure(errorDescription: String?, errorCode: String?) {
                            logger.warning("Auth complete, $errorCode/$errorDescription")
                            emitter.tryOnError(IllegalStateException("$errorCode/$errorDescription"))
                        }
                    }),
                    OpenKeySdkConfig.isLiveEnvironment
                )
        }
            .andThen(Completable.create { emitter ->
                openKeyProvider
                    .getInstance(application)
                    .initialize(
                        GlobalOpenKeyCallback.wrap(object : EmptyOpenKeyCallBack(logger) {

                            override fun getOKCandOkModuleMobileKeysResponse(
                                availableRooms: ArrayList<String>?,
                                isDeviceFound: Boolean
                            ) {
                                super.getOKCandOkModuleMobileKeysResponse(
                                    availableRooms,
                                    isDeviceFound
                                )
                                // Receiving the room list also ends the stage: a null or empty
                                // list fails it, and any room completes it. Whichever callback
                                // terminates the emitter first decides the result; RxJava ignores
                                // a later onComplete, and tryOnError then returns false instead of
                                // throwing.
                                if (availableRooms.isNullOrEmpty()) {
                                    emitter.tryOnError(IllegalStateException("Init failure. No available rooms"))
                                } else {
                                    emitter.onComplete()
                                }
                            }

                            override fun initializationSuccess() {
                                super.initializationSuccess()
                                openKeyProvider.initializationRequired = false
                                emitter.onComplete()
                            }

                            override fun initializationFailure(errorDescription: String?) {
                                super.initializationFailure(errorDescription)
                                openKeyProvider.initializationRequired = true
                                // A null error description becomes an empty exception message.
                                emitter.tryOnError(IllegalStateException(errorDescription ?: ""))
                            }
                        })
                    )
            })
}
