/*
 * Declares the key operations NoWalletKeyCreator delegates to: scanning with stored material,
 * downloading and saving material, and checking whether material is stored for a key.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Scans, downloads and checks for stored key material for one AllatroKey.
 */
internal interface NoWalletSdkWrapper {

    fun startScanning(allatroKey: AllatroKey): Observable<UnlockResult>

    fun tryToDownloadAndSaveKey(keyCreationInfo: AllatroKeyCreationInfo): Single<Boolean>

    /**
     * Reports presence only; stored material is not validated here.
     */
    fun isThereKey(allatroKey: AllatroKey): Single<Boolean>
}
