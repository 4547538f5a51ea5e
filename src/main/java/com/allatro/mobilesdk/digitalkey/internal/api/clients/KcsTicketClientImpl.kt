/*
 * Builds and submits service-request tickets for a reservation: one asks for expedited check-in at
 * a given time, the other asks for the folio to be e-mailed. Both methods follow the same path.
 * They fetch the user's reservation with its included locations from kcsbase, copy reservation,
 * location and user fields into a TicketDetailsRequest, and send it through ticketApi. This
 * blocking work runs inside safeSingleFromRunnable, and the Single is passed to
 * handleOutdatedToken with the logger and credentials provider. The two tickets differ only in
 * their body map and type constant.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.v1.Kcsbase
import com.allatro.api.v1.ticket.Kcsticket
import com.allatro.api.v1.ticket.TicketDetailsRequest
import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall

import io.reactivex.Single

import java.util.Locale

import org.threeten.bp.Instant

/**
 * Creates KCS tickets for expedited check-in and folio e-mail requests.
 */
internal class KcsTicketClientImpl(
    private val kcsbase: Kcsbase,
    private val ticketApi: Kcsticket,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsTicketClient {

    override fun postExpeditedCheckInRequest(
        appInstall: AllatroAppInstall,
        reservationId: String,
        notes: String,
        timeOfCheckIn: Long
    ): Single<TicketDetailsResponse> {
        return handleOutdatedToken(
            safeSingleFromRunnable(logger) {
                // Asks for the locations include so the response carries room data; the first
                // included location, or null when there is none, supplies room and floor below.
                val reservationResponse = kcsbase.getUserReservation(reservationId, INCLUDE_LOCATIONS)
                val reservation = reservationResponse.data
                val location = reservationResponse.included.getLocationData().firstOrNull()

                val ticket = TicketDetailsRequest()
                // The check-in time arrives as epoch milliseconds and is sent as an ISO-8601 UTC
                // string; for example 0 becomes "1970-01-01T00:00:00Z".
                ticket.body = mapOf(
                    "notes" to notes,
                    "time_window" to Instant.ofEpochMilli(timeOfCheckIn).toString()
                )

                // IDs are sent without dashes, so "ab-12-cd" becomes "ab12cd"; the affiliate and
                // acting user IDs are stripped the same way.
                ticket.reservationId = reservationId.replace("-", "")
                ticket.reservationState = reservation.attributes.state?.toString()?.lowercase(Locale.US)
                ticket.confirmationNum = reservation.attributes.confirmationId
                ticket.affiliateId = reservation.relationships.affiliate.data.id.replace("-", "")
                // With no included location, room and floor stay null instead of failing.
                ticket.room = location?.attributes?.name
                ticket.floor = location?.attributes?.floorNumber
                ticket.notify = true
                ticket.type = EXPEDITED_CHECK_IN
                // First and last name joined by one space, e.g. "Ana" and "Diaz" give "Ana Diaz";
                // the acting user is the app install's user and reuses this name as its full name.
                ticket.guestName = "${reservation.attributes.firstName} ${reservation.attributes.lastName}"
                ticket.reservationState = reservation.attributes.state.name
                ticket.source = REQUEST_SOURCE
                ticket.actingUserFullName = ticket.guestName
                ticket.actingUser = appInstall.userId.replace("-", "")

                // Its response is the value the returned Single emits.
                ticketApi.submitServiceRequest(ticket)
            },
            logger,
            credentialsProvider
        )
    }

    override fun postEmailFolioRequest(
        appInstall: AllatroAppInstall,
        reservationId: String,
        email: String
    ): Single<TicketDetailsResponse> {
        return handleOutdatedToken(
            safeSingleFromRunnable(logger) {
                val reservationResponse = kcsbase.getUserReservation(reservationId, INCLUDE_LOCATIONS)
                val reservation = reservationResponse.data
                val location = reservationResponse.included.getLocationData().firstOrNull()

                val ticket = TicketDetailsRequest()
                // Only the destination address goes in the body; every other field is filled the
                // same way as for an expedited check-in.
                ticket.body = mapOf(
                    "email" to email
                )

                ticket.reservationId = reservationId.replace("-", "")
                ticket.reservationState = reservation.attributes.state?.toString()?.lowercase(Locale.US)
                ticket.confirmationNum = reservation.attributes.confirmationId
                ticket.affiliateId = reservation.relationships.affiliate.data.id.replace("-", "")
                ticket.room = location?.attributes?.name
                ticket.floor = location?.attributes?.floorNumber
                ticket.notify = true
                ticket.type = EMAIL_FOLIO
                ticket.guestName = "${reservation.attributes.firstName} ${reservation.attributes.lastName}"
                ticket.reservationState = reservation.attributes.state.name
                ticket.source = REQUEST_SOURCE
                ticket.actingUserFullName = ticket.guestName
                ticket.actingUser = appInstall.userId.replace("-", "")

                ticketApi.submitServiceRequest(ticket)
            },
            logger,
            credentialsProvider
        )
    }

    /**
     * INCLUDE_LOCATIONS is the include argument for the reservation lookup; the others are fixed
     * values written into the ticket's source and type fields.
     */
    companion object {
        private const val INCLUDE_LOCATIONS = "locations"
        private const val REQUEST_SOURCE = "ANDROID_SDK"
        private const val EXPEDITED_CHECK_IN = "expedited_check_in"
        private const val EMAIL_FOLIO = "email_folio"
    }
}
