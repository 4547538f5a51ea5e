/*
 * Maps a fetched digital key to a one-off KeyWasCreated screen event for the reservation captured
 * at construction.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

import io.reactivex.functions.Function

class KeyCreatedMapper(private val currentReservation: Reservation) :
        Function<DigitalKeyWithRx,
                Event<ReservationDetailsViewModel.ReservationDetailsScreenState>> {
    /**
     * The key object is not read: the event takes only the reservation's id, lock-type flag and
     * room number.
     */
    override fun apply(it: DigitalKeyWithRx): Event<ReservationDetailsViewModel.ReservationDetailsScreenState> {
        return Event(ReservationDetailsViewModel.ReservationDetailsScreenState.KeyWasCreated(
                currentReservation.id,
                currentReservation.isAssaAbloyLock,
                currentReservation.roomNumber))
    }
}
