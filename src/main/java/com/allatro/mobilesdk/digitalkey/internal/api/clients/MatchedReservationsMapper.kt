/*
 * Narrows fetched reservations to those whose ids appear in the imported data, wrapped in Success.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.ReservationData
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneReservationImportResult.Success

import io.reactivex.functions.Function

internal class MatchedReservationsMapper(private val importResult: List<ReservationData>) :
        Function<List<AllatroReservationWithDetails>, Success> {

    override fun apply(reservations: List<AllatroReservationWithDetails>): Success = let {
        // A set gives constant-time lookups; e.g. imported ids {A, B} and fetched A, C, B give
        // Success([A, B]).
        val ids = importResult.map { it.getId() }.toSet()
        Success(reservations.filter { ids.contains(it.id) })
    }
}
