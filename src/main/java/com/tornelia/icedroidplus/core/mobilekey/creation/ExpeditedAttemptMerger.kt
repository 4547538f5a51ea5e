package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState

import io.reactivex.functions.BiFunction

// Expedited check-in is allowed only if the hotel allows it, it was not attempted yet
// and the reservation is 'Reserved' or 'Pending'.
internal object ExpeditedAttemptMerger : BiFunction<Boolean, Reservation, Reservation> {
    /**
     * The stored flag is recomputed on a copy, so the persisted reservation is left unchanged.
     */
    override fun apply(
        expeditedCheckInAttempted: Boolean, reservation: Reservation
    ): Reservation = reservation.copy(
        hotelExpeditedCheckInAllowed = reservation.hotelExpeditedCheckInAllowed &&
                !expeditedCheckInAttempted &&
                (reservation.state == AllatroReservationState.RESERVED || reservation.state == AllatroReservationState.PENDING)
    )
}
