/*
 * Turns one reservation into a stream of check-in screen states, driven by the SDK's mobile
 * check-in task state for that reservation's id. Each task state maps to one screen state, and a
 * success saves the reservation as checked in before it is emitted. CheckInStateObserver builds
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

class CheckInStateFlow(private val observer: CheckInStateObserver,
                       private val sdk: AllatroMobileSdkWithRx) :
        Function<Reservation, ObservableSource<out ReservationDetailsViewModel.ReservationDetailsScreenState>> {
    override fun apply(currentReservation: Reservation):
            ObservableSource<out ReservationDetailsViewModel.ReservationDetailsScreenState> {
        observer.viewModel.logger.debug("Observing mobile check-in state")
        // distinctUntilChanged drops only repeats in a row, so a state that comes back later after
        // a different one is emitted again.
        return sdk.observeMobileCheckInState(currentReservation.id)
                .distinctUntilChanged()
                .map { checkInState ->
                    observer.viewModel.logger.info("Got new check-in state $checkInState")
                    // The when is an expression, so it must cover every TaskState value. Repeats
                    // are dropped by task state, not by screen state: IN_PROGRESS followed by
                    // IN_PROGRESS_FOR_LONG_TIME gives two ReservedReservationLoaded states in a
                    // row.
                    when (checkInState) {
                        TaskState.NOT_STARTED -> ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInNotStarted
                        TaskState.IN_PROGRESS, TaskState.IN_PROGRESS_FOR_LONG_TIME -> {
                            // Sets the flag on the reservation object itself, not on a copy, so
                            // the loaded state and any later use of currentReservation see it.
                            currentReservation.isCheckInInProgress = true
                            ReservationDetailsViewModel.ReservationDetailsScreenState.ReservedReservationLoaded(currentReservation)
                        }
                        TaskState.SUCCESS -> ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInSuccess
                        TaskState.ERROR -> ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInError
                    }
                }
                .flatMap { state ->
                    if (state == ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckInSuccess) {
                        // MobileCheckInSuccess is emitted only after updateReservation completes,
                        // and if the update fails the stream gets that error instead. The saved
                        // copy clears the in-progress flag and is marked CHECKED_IN.
                        observer.viewModel.reservationPersister.updateReservation(
                                currentReservation.copy(isCheckInInProgress = false,
                                        state = AllatroReservationState.CHECKED_IN))
                                .toSingleDefault(state)
                                .toObservable()
                    } else {
                        // All other states pass through without touching storage.
                        Observable.just(state)
                    }
                }
    }
}
