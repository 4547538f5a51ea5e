/*
 * Backend endpoints a key creator calls.
 */
package com.allatro.mobilesdk.digitalkey

import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import io.reactivex.Completable
import io.reactivex.Single

/** The backend calls a key creator makes: key creation and activation, vendor registration. */
interface KeyCreatorApiClient {
    /**
     * The key's creation info returned here is what activateKey later takes.
     */
    fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo>
    fun activateKey(keyCreationInfo: AllatroKeyCreationInfo): Completable
    /**
     * Vendor registration values, each fetched for a given app install.
     */
    fun getAssaAbloyInvitationCode(appInstall: AllatroAppInstall): Single<String>
    fun getDormakabaToken(appInstall: AllatroAppInstall): Single<String>
}
