/*
 * Implements NoWalletSdkWrapper on top of a Keystore, a KeyMaterialDownloader and a
 * NoWalletLockOpener. Subclasses turn stored strings into a vendor key and validate downloaded
 * material. Every operation addresses the keystore by the AllatroKey's keystore id, so material
 * saved under keyCreationInfo.toAllatroKey() is what isThereKey and startScanning find later.
 * Scanning therefore needs a successful download first, otherwise its stream fails.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.android.logger.withReservationId
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.getKeystoreId
import com.allatro.mobilesdk.digitalkey.internal.api.models.toAllatroKey
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.models.NoWalletKeyResponse
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.oblevex.justinmobile.sdk.exceptions.JustinException

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import java.io.IOException

internal abstract class NoWalletSdkWrapperImpl<VendorKey>(
    private val lockOpener: NoWalletLockOpener<VendorKey>,
    protected val keystore: Keystore,
    private val keyDownloader: KeyMaterialDownloader,
    val logger: Logger
) : NoWalletSdkWrapper {

    @Throws(JustinException::class, IOException::class)
    abstract fun mapKeyInfoToVendorKey(keyMaterial: String): VendorKey

    override fun startScanning(allatroKey: AllatroKey): Observable<UnlockResult> {
        return Single.fromCallable {
            // The !! throws when nothing is stored under this id. fromCallable turns that, or a
            // mapping exception, into an error before any scan starts.
            val vendorKey = keystore.get(allatroKey.getKeystoreId())!!
            mapKeyInfoToVendorKey(vendorKey)
        }.flatMapObservable { vendorKey -> lockOpener.startScanning(vendorKey, logger.withReservationId(allatroKey.reservationId)) }
    }

    override fun tryToDownloadAndSaveKey(keyCreationInfo: AllatroKeyCreationInfo): Single<Boolean> {
        val logger = logger.withReservationId(keyCreationInfo.reservationId)

        // Emits true after download, validation and save, and false when the downloader completes
        // empty (defaultIfEmpty). A null URL or an error in any later step surfaces as an error.
        return Single.fromCallable { keyCreationInfo.keyRetrievalUrl!! }
            .doOnSubscribe { logger.debug("Try to download key material. Key retrieval URL: ${keyCreationInfo.keyRetrievalUrl}") }
            .doOnError {
                // Placed before flatMapMaybe, so it only sees the null-URL failure; it logs
                // without swallowing the error.
                logger.error("keyRetrievalUrl is null")
            }
            .flatMapMaybe { keyRetrievalUrl -> keyDownloader.downloadKeyMaterial(keyRetrievalUrl, NoWalletKeyResponse::class.java) }
            .concatMap { keyResponse ->
                val key = keyCreationInfo.toAllatroKey()

                // Validation runs before saving, so material rejected by validateKeyMaterial never
                // reaches the keystore.
                return@concatMap validateKeyMaterialRx(keyResponse.keyMaterial)
                    .andThen(saveKeyMaterialRx(key.getKeystoreId(), keyResponse.keyMaterial))
                    .andThen(Maybe.just(true))
            }
            .doOnSuccess {
                logger.debug("Key material is downloaded and saved")
            }
            .defaultIfEmpty(false)
            .toSingle()
    }

    override fun isThereKey(allatroKey: AllatroKey): Single<Boolean> {
        return Single.fromCallable {
            keystore.get(allatroKey.getKeystoreId()) != null
        }
    }

    /**
     * Validates the downloaded key material.
     *
     * @throws IOException if keyMaterial is not correct.
     */
    @Throws(IOException::class)
    abstract fun validateKeyMaterial(keyMaterial: String)

    /**
     * Deferred until subscription, so the put happens only once validation has completed in the
     * chain above.
     */
    open fun saveKeyMaterialRx(keystoreId: String, keyMaterial: String): Completable = Completable
        .fromAction { saveKeyMaterial(keystoreId, keyMaterial) }

    open fun saveKeyMaterial(keystoreId: String, keyMaterial: String) {
        keystore.put(keystoreId, keyMaterial)
    }

    /**
     * Wraps the abstract check so an IOException it throws becomes this Completable's error and
     * stops the chain before saving.
     */
    open fun validateKeyMaterialRx(keyMaterial: String): Completable = Completable
        .fromAction { validateKeyMaterial(keyMaterial) }
}
