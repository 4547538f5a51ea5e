/*
 * Assembles a Reservation for display by merging stored data with live SDK status. After the SDK
 * instance is obtained, the expedited-attempt flag and the stored reservation are zipped through
 * ExpeditedAttemptMerger. If the reservation is missing, the zip completes empty and flatMapSingle
 * fails with NoSuchElementException. Each of the SDK's key and task streams is cut to its first
 * value, with a default when a stream completes empty, and the results are written onto the same
 * Reservation instance.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.TaskState

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function3

internal class ReservationLookup(
    private val model: ReservationDetailsViewModel
) : Function1<String, Single<Reservation>> {

    override fun invoke(reservationId: String): Single<Reservation> {
        return model.iceAllatroGlue.sdk.flatMap { sdk ->
            Maybe.zip(
                model.reservationPersister.getExpeditedCheckInAttempt(reservationId).toMaybe(),
                model.reservationPersister.getReservation(reservationId),
                ExpeditedAttemptMerger
            ).flatMapSingle { reservation ->
                Single.zip(
                    sdk.hasDigitalKey(reservationId).first(false),
                    sdk.observeMobileCheckInState(reservationId).first(TaskState.NOT_STARTED),
                    sdk.observeMobileCheckOutState(reservationId).first(TaskState.NOT_STARTED),
                    Function3<Boolean, TaskState, TaskState, Reservation> { keyCreated, checkInState, checkOutState ->
                        reservation.isKeyCreated = keyCreated
                        // && binds tighter than ||, so a SUCCESS task counts only while the stored
                        // state is not yet CHECKED_IN: SUCCESS with RESERVED gives true, while
                        // SUCCESS with CHECKED_IN gives false unless the expedited flag is true.
                        reservation.isCheckInInProgress =
                            model.expeditedCheckInIsInProgress.value == true || checkInState == TaskState.IN_PROGRESS || checkInState == TaskState.IN_PROGRESS_FOR_LONG_TIME || (checkInState == TaskState.SUCCESS) && (reservation.state != AllatroReservationState.CHECKED_IN)
                        // The same rule applies to check-out, tested against CHECKED_OUT.
                        reservation.isCheckOutInProgress =
                            checkOutState == TaskState.IN_PROGRESS || checkOutState == TaskState.IN_PROGRESS_FOR_LONG_TIME || (checkOutState == TaskState.SUCCESS) && (reservation.state != AllatroReservationState.CHECKED_OUT)
                        reservation
                    }
                )
            }
        }
    }
}
