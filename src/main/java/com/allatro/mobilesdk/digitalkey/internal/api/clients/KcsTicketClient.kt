/*
 * Declares the ticket requests an app install can raise for a reservation: emailing the folio and
 * asking for expedited check-in at a given time. Each returns the created ticket's details as a
 * Single.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.Single

interface KcsTicketClient {
    fun postEmailFolioRequest(
            appInstall: AllatroAppInstall,
            reservationId: String,
            email: String
    ): Single<TicketDetailsResponse>

    fun postExpeditedCheckInRequest(
            appInstall: AllatroAppInstall,
            reservationId: String,
            notes: String,
            timeOfCheckIn: Long
    ): Single<TicketDetailsResponse>
}
