/*
 * Sorts a reservation by its SDK state into one of three loaded screen states: before stay, during
 * stay and after stay.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState

import io.reactivex.functions.Function

object ReservationLoadedMapper :
        Function<Reservation, ReservationDetailsViewModel.ReservationDetailsScreenState.ReservationLoaded> {
    override fun apply(it: Reservation): ReservationDetailsViewModel.ReservationDetailsScreenState.ReservationLoaded {
        // The exhaustive when means a new AllatroReservationState value must be placed here.
        // RESERVED, PRE_CHECKED_IN and PENDING all count as reserved, while ARCHIVED and CANCELED
        // show as checked out.
        return when (it.state) {
            AllatroReservationState.RESERVED,
            AllatroReservationState.PRE_CHECKED_IN,
            AllatroReservationState.PENDING -> ReservationDetailsViewModel.ReservationDetailsScreenState.ReservedReservationLoaded(it)
            AllatroReservationState.CHECKED_IN -> ReservationDetailsViewModel.ReservationDetailsScreenState.CheckedInReservationLoaded(it)
            AllatroReservationState.CHECKED_OUT,
            AllatroReservationState.ARCHIVED,
            AllatroReservationState.CANCELED -> ReservationDetailsViewModel.ReservationDetailsScreenState.CheckedOutReservationLoaded(it)
        }
    }
}
