/*
 * Given an SDK instance, loads the stored reservation by id and keeps only one that can check in,
 * then follows its check-in states through CheckInStateFlow. If the reservation fails the filter,
 * the stream ends without a state.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class CheckInStateObserver(val viewModel: ReservationDetailsViewModel,
                           private val reservationId: String) :
        Function<AllatroMobileSdkWithRx, ObservableSource<out ReservationDetailsViewModel.ReservationDetailsScreenState>> {
    override fun apply(sdk: AllatroMobileSdkWithRx ):
            ObservableSource<out ReservationDetailsViewModel.ReservationDetailsScreenState> {
        // Passes itself to the flow so that the flow reaches the same view model.
        return viewModel.reservationPersister
                .getReservation(reservationId)
                .filter(CanCheckInPredicate)
                .flatMapObservable(CheckInStateFlow(this, sdk))
    }
}
