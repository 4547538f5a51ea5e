/*
 * Converts reservation-import failures into results: Retrofit client errors become
 * IllegalArguments, and every other error passes on unchanged.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import retrofit.RetrofitError

internal object ReservationImportErrorMapper : Function<Throwable,
        SingleSource<out AllatroMobileSdkWithRx.PhoneReservationImportResult>> {

    override fun apply(error: Throwable): SingleSource<out AllatroMobileSdkWithRx.PhoneReservationImportResult> = run {
        // A missing response turns the status into -1, outside 400..499, so failures with no
        // response stay errors; e.g. 404 gives IllegalArguments, 500 is re-emitted.
        if (error is RetrofitError && (error.response?.status ?: -1) in 400..499) {
            Single.just(AllatroMobileSdkWithRx.PhoneReservationImportResult.IllegalArguments)
        } else {
            Single.error<AllatroMobileSdkWithRx.PhoneReservationImportResult>(error)
        }
    }
}
