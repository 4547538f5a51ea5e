/*
 * Lets a Single of a reservation be composed into a Single of its loaded screen state.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

object ReservationLoadedTransformer :
        SingleTransformer<Reservation, ReservationDetailsViewModel.ReservationDetailsScreenState.ReservationLoaded> {
    override fun apply(reservation: Single<Reservation>):
            SingleSource<ReservationDetailsViewModel.ReservationDetailsScreenState.ReservationLoaded> {
        // The state is chosen entirely by ReservationLoadedMapper, and an error in the source
        // passes through unchanged.
        return reservation.map(ReservationLoadedMapper)
    }
}
