/*
 * No-wallet SDK wrapper for Ixvobex locks: Gson parses the key material into an IxvobexKey, and
 * validation requires that key's mac and keyData.
 */
package com.allatro.mobilesdk.digitalkey.ixvobex.internal

import com.google.gson.Gson
import com.ixvobex.smartphone_key.net.model.IxvobexKey
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletLockOpener
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore

/**
 * Ixvobex variant of the no wallet wrapper: key material is the JSON of an [IxvobexKey].
 */
internal class IxvobexSdkWrapper(
    lockOpener: NoWalletLockOpener<IxvobexKey>,
    keystore: Keystore,
    networkClient: KeyMaterialDownloader,
    private val gson: Gson,
    logger: Logger
) : NoWalletSdkWrapperImpl<IxvobexKey>(lockOpener, keystore, networkClient, logger) {

    /**
     * Parses through mapKeyInfoToVendorKey, so malformed or empty JSON fails here as well.
     */
    override fun validateKeyMaterial(keyMaterial: String) {
        val key = mapKeyInfoToVendorKey(keyMaterial)
        // A null, empty or whitespace-only mac or keyData throws IllegalArgumentException with
        // this message.
        require(!key.mac.isNullOrBlank() && !key.keyData.isNullOrBlank()) { "Ixvobex key material is incomplete" }
    }

    /**
     * Gson returns null for empty input, which becomes an IllegalArgumentException; malformed JSON
     * throws Gson's own exception.
     */
    override fun mapKeyInfoToVendorKey(keyMaterial: String): IxvobexKey =
        gson.fromJson(keyMaterial, IxvobexKey::class.java)
            ?: throw IllegalArgumentException("Ixvobex key material is empty")
}
