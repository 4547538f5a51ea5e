/*
 * Chooses which key-creation error event to show for a reservation, depending on its state.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState

import io.reactivex.functions.Function

object KeyCreationErrorMapper :
        Function<Reservation, Event<ReservationDetailsViewModel.ReservationDetailsScreenState>> {
    override fun apply(it: Reservation): Event<ReservationDetailsViewModel.ReservationDetailsScreenState> {
        // Only CHECKED_OUT gets its own error. Every other state, such as CHECKED_IN or CANCELED,
        // falls back to the generic KeyCreationError.
        return if (it.state == AllatroReservationState.CHECKED_OUT) {
            Event(ReservationDetailsViewModel.ReservationDetailsScreenState.KeyCreationErrorCheckedOut)
        } else {
            Event(ReservationDetailsViewModel.ReservationDetailsScreenState.KeyCreationError)
        }
    }
}
