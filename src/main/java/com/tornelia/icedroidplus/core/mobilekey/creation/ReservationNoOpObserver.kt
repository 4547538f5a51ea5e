/*
 * Ignores every Reservation it receives; observing with it only keeps the observed LiveData
 * active.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import androidx.lifecycle.Observer

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation

internal object ReservationNoOpObserver : Observer<Reservation> {
    override fun onChanged(t: Reservation) {} // no-op
}
