/*
 * Rx predicate that passes a reservation only when its canCheckOut flag is true.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation

import io.reactivex.functions.Predicate

object CanCheckOutPredicate : Predicate<Reservation> {
    override fun test(it: Reservation): Boolean {
        return it.canCheckOut
    }
}
