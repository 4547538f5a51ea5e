/*
 * Pulls the folio details URL out of reservation metadata as a Maybe.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.ReservationDetailsWithGenericInformation

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

internal object FolioUrlMapper : Function<ReservationDetailsWithGenericInformation,
        MaybeSource<out String>> {

    override fun apply(reservation: ReservationDetailsWithGenericInformation): MaybeSource<out String> =
            reservation.data.meta.folioDetailsUrl?.let { folioUrl -> Maybe.just(folioUrl) } ?: Maybe.empty()
}
