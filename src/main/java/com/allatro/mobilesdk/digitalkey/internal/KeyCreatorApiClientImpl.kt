/*
 * Implements the key-creator API by handing each call to one of two backend clients. Key creation
 * and activation go to the base client. The two vendor registration codes go to the digital-key
 * client. Nothing is cached here, and the only work beyond delegation is picking the needed fields
 * out of the arguments.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import io.reactivex.Completable
import io.reactivex.Single

/** A key creator's backend calls, over the base API and the digital-key service. */
internal class KeyCreatorApiClientImpl(
    private val kcsBaseClient: KcsBaseClient,
    private val dksClient: DksClient
) : KeyCreatorApiClient {
    override fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo> =
        kcsBaseClient.createKey(reservationId, locationId, appInstall)

    /**
     * Only the reservation id and key id are sent. The retrieval URL is not part of the call.
     */
    override fun activateKey(keyCreationInfo: AllatroKeyCreationInfo): Completable =
        kcsBaseClient.activateKey(keyCreationInfo.reservationId, keyCreationInfo.keyId)

    /**
     * Both vendor codes are requested with the app install id alone.
     */
    override fun getAssaAbloyInvitationCode(appInstall: AllatroAppInstall): Single<String> =
        dksClient.getAssaAbloyInvitationCode(appInstall.appInstallId)

    override fun getDormakabaToken(appInstall: AllatroAppInstall): Single<String> =
        dksClient.getDormakabaToken(appInstall.appInstallId)
}
