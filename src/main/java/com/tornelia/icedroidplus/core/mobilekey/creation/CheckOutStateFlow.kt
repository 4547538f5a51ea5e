/*
 * Turns one reservation into a stream of check-out screen states, driven by the SDK's mobile
 * check-out task state for that reservation's id. Each task state maps to one screen state, and a
 * success saves the reservation as checked out before it is emitted. CheckOutStateObserver builds
 * this and supplies the view model's logger and persister.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class CheckOutStateFlow(private val observer: CheckOutStateObserver,
                        private val sdk: AllatroMobileSdkWithRx) :
        Function<Reservation, ObservableSource<out ReservationDetailsViewModel.ReservationDetailsScreenState>> {
    override fun apply(currentReservation: Reservation):
            ObservableSource<out ReservationDetailsViewModel.ReservationDetailsScreenState> {
        observer.viewModel.logger.debug("Observing mobile check-out state")
        // distinctUntilChanged drops only repeats in a row, so a state that comes back later is
        // emitted again.
        return sdk.observeMobileCheckOutState(currentReservation.id)
                .distinctUntilChanged()
                .map { checkOutState ->
                    observer.viewModel.logger.info("Got new check-out state $checkOutState")
                    // The when is an expression, so it must cover every TaskState value. Repeats
                    // are dropped by task state, not by screen state: IN_PROGRESS followed by
                    // IN_PROGRESS_FOR_LONG_TIME gives two CheckedInReservationLoaded states in a
                    // row.
                    when (checkOutState) {
                        TaskState.NOT_STARTED -> ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutNotStarted
                        TaskState.IN_PROGRESS, TaskState.IN_PROGRESS_FOR_LONG_TIME -> {
                            // Changes the reservation object in place, not a copy, so the loaded
                            // state and any later reads of currentReservation carry the flag.
                            currentReservation.isCheckOutInProgress = true
                            ReservationDetailsViewModel.ReservationDetailsScreenState.CheckedInReservationLoaded(currentReservation)
                        }
                        TaskState.SUCCESS -> ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutSuccess
                        TaskState.ERROR -> ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutError
                    }
                }
                .flatMap { state ->
                    if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutSuccess) {
                        // MobileCheckOutSuccess is emitted only once updateReservation completes,
                        // and a failed update sends its error down the stream instead. The stored
                        // copy clears the in-progress flag and is marked CHECKED_OUT.
                        observer.viewModel.reservationPersister.updateReservation(
                                currentReservation.copy(isCheckOutInProgress = false,
                                        state = AllatroReservationState.CHECKED_OUT))
                                .toSingleDefault(state)
                                .toObservable()
                    } else {
                        // Every other state is emitted as it is, without saving.
                        Observable.just(state)
                    }
                }
    }
}
