/*
 * Declares one reactive call that checks a document's name against a reservation.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.NorrilinVerificationResponse

import io.reactivex.Single

interface KcsBaseLastNameMatchClient {
    fun matchDocumentNameWithReservation(reservationId: String, documentId: String): Single<NorrilinVerificationResponse>
}
