/*
 * Copies the reservation out of each ReservationLoaded screen state into the target
 * MediatorLiveData and ignores all other states.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event

internal class ReservationStateObserver(private val target: MediatorLiveData<Reservation>) :
    Observer<Event<out ReservationDetailsViewModel.ReservationDetailsScreenState>> {
    override fun onChanged(event: Event<out ReservationDetailsViewModel.ReservationDetailsScreenState>) {
        val screenState = event.peekContent()
        if (screenState is ReservationDetailsViewModel.ReservationDetailsScreenState.ReservationLoaded) {
            // LiveData calls onChanged on the main thread, which is where setting value is
            // required.
            target.value = screenState.reservation
        }
    }
}
