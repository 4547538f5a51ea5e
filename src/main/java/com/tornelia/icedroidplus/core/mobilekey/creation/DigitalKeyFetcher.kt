/*
 * Rx function that maps an SDK instance to the digital-key lookup for the reservation id fixed at
 * construction. It lets an SDK stream be chained straight into fetching that key with flatMap.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.SingleSource
import io.reactivex.functions.Function

class DigitalKeyFetcher(private val reservationId: String) :
        Function<AllatroMobileSdkWithRx, SingleSource<out DigitalKeyWithRx>> {
    override fun apply(sdk: AllatroMobileSdkWithRx): SingleSource<out DigitalKeyWithRx> {
        return sdk.getDigitalKey(reservationId)
    }
}
