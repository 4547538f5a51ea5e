package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.ReservationData
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneReservationImportResult.Success

import io.reactivex.functions.Function

// Builds reservations from the imported data alone when loading the reservation details fails.
internal class ImportFailureFallback(private val outer: ReservationImportMapper, private val importResult: List<ReservationData>) :
        Function<Throwable, Success> {

    /**
     * The error is ignored; each imported entry becomes one reservation with no details, so the
     * import still succeeds.
     */
    override fun apply(it: Throwable): Success = let {
        Success(importResult.map { outer.impl.createReservationWithDetails(null, null, it, null) })
    }
}
