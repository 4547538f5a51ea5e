/*
 * Adapts the SDK's expedited check-in request to an Rx Function, so a stream that emits the SDK
 * instance can flatMap into the ticket details response.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.SingleSource
import io.reactivex.functions.Function

import java.util.Date

internal class ExpeditedCheckInFunction(
    private val reservationId: String,
    private val notes: String,
    private val checkInWindow: Date
) :
    Function<AllatroMobileSdkWithRx, SingleSource<out TicketDetailsResponse>> {

    override fun apply(sdk: AllatroMobileSdkWithRx): SingleSource<out TicketDetailsResponse> {
        // Date.time passes the check-in window as epoch milliseconds.
        return sdk.requestExpeditedCheckIn(reservationId, notes, checkInWindow.time)
    }
}
