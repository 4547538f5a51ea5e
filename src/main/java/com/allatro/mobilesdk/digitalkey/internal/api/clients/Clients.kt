/*
 * Declares the backend client contracts that the SDK depends on. Each operation returns an RxJava
 * type, so callers choose threading and retry behaviour. AuthError is the error that the
 * refusal-aware retry matches.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.intelity.mycheck.models.RefreshToken
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/** The digital-key service: vendor endpoint registration of an app install. */
interface DksClient {
    fun getAssaAbloyInvitationCode(appInstallId: String): Single<String>
    fun getDormakabaToken(appInstallId: String): Single<String>
}

interface FolioDownloader {
    fun downloadFolio(url: String): Single<Folio>
}

/** The guest-messages service. */
interface KcsCacaoClient {
    fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>>
    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable
}

/** Key material at a key's retrieval URL; empty while the backend has not made it yet. */
interface KeyMaterialDownloader {
    /**
     * responseClass names the type the downloaded body is read into. A missing result completes
     * empty rather than failing.
     */
    fun <T> downloadKeyMaterial(keyRetrievalUrl: String, responseClass: Class<T>): Maybe<T>
}

/** The payment gateway. */
interface MyCheckClient {
    /**
     * Fetches a refresh token for the given affiliate id.
     */
    fun getRefreshToken(affiliateId: String): Single<RefreshToken>
}

/** The backend refused the access token (HTTP 401). */
class AuthError : Exception("Access token refused")
