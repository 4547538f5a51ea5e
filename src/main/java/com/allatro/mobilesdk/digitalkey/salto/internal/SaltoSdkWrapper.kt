/*
 * Adapts the generic no-wallet wrapper to Salto by supplying two vendor hooks. The first rejects
 * unusable key material. The second turns the key-material string into the Salto SDK's MobileKey.
 * Everything else, such as downloading, storing and opening, is inherited from
 * NoWalletSdkWrapperImpl.
 */
package com.allatro.mobilesdk.digitalkey.salto.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletLockOpener
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.MobileKey

private typealias VendorKey = MobileKey

/**
 * Passes all dependencies straight to the base class and keeps no state of its own.
 */
internal class SaltoSdkWrapper(lockOpener: NoWalletLockOpener<VendorKey>,
                                        keystore: Keystore,
                                        keyDownloader: KeyMaterialDownloader,
                                        logger: Logger)
    : NoWalletSdkWrapperImpl<VendorKey>(lockOpener, keystore, keyDownloader, logger) {

    /**
     * Validate key material string, if it's invalid throw an [IllegalArgumentException]
     */
    override fun validateKeyMaterial(keyMaterial: String) {
        // isBlank also rejects strings that are only whitespace, so a value like "   " fails here
        // before any MobileKey is built.
        if (keyMaterial.isBlank()) {
            throw IllegalArgumentException("Salto key material is empty")
        }
    }

    /**
     * Map key material to [VendorKey]
     */
    @Throws(JustinException::class)
    override fun mapKeyInfoToVendorKey(keyMaterial: String) = MobileKey(keyMaterial)
}
