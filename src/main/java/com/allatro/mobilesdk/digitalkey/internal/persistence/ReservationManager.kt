/*
 * Looks up one reservation by id as a Single and removes all reservations as a Completable.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import io.reactivex.Completable
import io.reactivex.Single

/** Reservations the keys are made for, kept locally and refreshed from the backend. */
internal interface ReservationManager {
    fun getReservation(reservationId: String): Single<AllatroReservation>
    fun removeAllReservations(): Completable
}
