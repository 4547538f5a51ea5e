/*
 * Starts mobile check-out for one reservation and, once the SDK's Completable finishes, emits the
 * MobileCheckOutIsInitiated screen state; an SDK error reaches the subscriber as the Single's
 * error instead.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class MobileCheckOutFunction(private val reservationId: String) :
    Function<AllatroMobileSdkWithRx, SingleSource<out ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutIsInitiated>> {

    override fun apply(sdk: AllatroMobileSdkWithRx): SingleSource<out ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutIsInitiated> {
        // The cast narrows the andThen result to the declared Single type.
        return sdk.startMobileCheckOut(reservationId).andThen(
            Single.just(ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutIsInitiated)
        ) as Single<ReservationDetailsViewModel.ReservationDetailsScreenState.MobileCheckOutIsInitiated>
    }
}
