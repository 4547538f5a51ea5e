/*
 * After an import, fetches all reservations and keeps those matching the imported data. If that
 * fetch fails, ImportFailureFallback builds reservations from the import alone, reaching impl
 * through this mapper.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.ReservationData
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneReservationImportResult.Success

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ReservationImportMapper(val impl: KcsBaseClientImpl) : Function<List<ReservationData>,
        SingleSource<out Success>> {

    override fun apply(importResult: List<ReservationData>): SingleSource<out Success> =
            if (importResult.isEmpty()) Single.just(Success(listOf())) else impl.getReservations()
                    .map(MatchedReservationsMapper(importResult))
                    .onErrorReturn(ImportFailureFallback(this, importResult))
}
