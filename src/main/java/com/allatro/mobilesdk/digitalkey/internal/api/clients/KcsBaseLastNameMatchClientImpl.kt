/*
 * Asks the Kcsbase API whether the last name on an identity document matches a reservation,
 * returning the answer as a Single. The call is built inside prepareApiRequest, which wraps it
 * with safeSingleFromRunnable and handleOutdatedToken.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.v1.NorrilinLastNameVerificationRequest
import com.allatro.api.v1.NorrilinVerificationResponse
import com.allatro.api.v1.Kcsbase
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider

import io.reactivex.Single

class KcsBaseLastNameMatchClientImpl(
    private val kcsbase: Kcsbase,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsBaseLastNameMatchClient {

    override fun matchDocumentNameWithReservation(
        reservationId: String,
        documentId: String
    ): Single<NorrilinVerificationResponse> {
        return prepareApiRequest {
            // The body carries only the document id; the reservation id is a separate argument.
            val requestBody = NorrilinLastNameVerificationRequest()
            requestBody.documentId = documentId;
            return@prepareApiRequest kcsbase.matchDocumentNameWithReservation(reservationId, requestBody);
        }
    }

    /**
     * Every request on this client goes through here, so logging and outdated-token handling stay
     * the same for each call.
     */
    private fun <T> prepareApiRequest(runnable: () -> T): Single<T> =
        safeSingleFromRunnable(logger, runnable).handleOutdatedToken(logger, credentialsProvider)
}
