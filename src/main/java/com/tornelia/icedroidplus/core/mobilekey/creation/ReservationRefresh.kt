/*
 * Refreshes one reservation from the SDK and then reloads it through model.reservation. The key
 * status sync and the server fetch run merged, and the reload starts only after both complete.
 * Errors from the sync and from file deletion are swallowed, while a failed fetch or persist fails
 * the whole Single.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Completable
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ReservationRefresh(
    private val model: ReservationDetailsViewModel,
    private val reservationId: String
) : Function<AllatroMobileSdkWithRx, SingleSource<out Reservation>> {

    override fun apply(sdk: AllatroMobileSdkWithRx): SingleSource<out Reservation> {
        return Completable.mergeArray(
            sdk.synchronizeKeyStatus(reservationId)
                .onErrorComplete(),

            sdk.getReservationById(reservationId).flatMapCompletable {
                // Persisting and file cleanup run merged, so neither waits for the other.
                Completable.mergeArray(
                    model.reservationPersister.updateReservation(it),
                    Completable.defer {
                        when (it.state) {
                            // Verification files are kept only while the reservation is RESERVED,
                            // PRE_CHECKED_IN or PENDING; any other state deletes them.
                            AllatroReservationState.RESERVED, AllatroReservationState.PRE_CHECKED_IN, AllatroReservationState.PENDING -> Completable.complete()

                            else -> model.verificationStatePersister.deleteReservationFiles(
                                reservationId
                            ).onErrorComplete()
                        }
                    }
                )
            }
        )
            .andThen(model.reservation(reservationId))
    }
}
