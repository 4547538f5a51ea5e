/*
 * Starts mobile check-in for one stored reservation, choosing the SDK call by the reservation's
 * credit card state. apply loads the reservation and its attachments from the persister. It then
 * either runs the SDK check-in Completable followed by a fixed CheckinStarted result, or returns
 * CreditCardTokenIsNeeded without calling the SDK. The whole when is cast to
 * Single<CheckinStartResult> because its branches yield Singles of different result subtypes.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class MobileCheckInFunction(
    private val model: ReservationDetailsViewModel,
    private val reservationId: String
) :
    Function<AllatroMobileSdkWithRx, SingleSource<out ReservationDetailsViewModel.CheckinStartResult>> {

    override fun apply(sdk: AllatroMobileSdkWithRx):
            SingleSource<out ReservationDetailsViewModel.CheckinStartResult> {
        // If the stored reservation is absent, the Maybe completes empty and flatMapSingle then
        // signals NoSuchElementException instead of a result.
        return model.reservationPersister.getReservation(reservationId).flatMapSingle { reservation ->
            model.reservationPersister.getReservationAttachments(reservationId).flatMap { attachments ->
                when (reservation.creditCardState) {
                    CreditCardState.NotRequired -> {
                        model.logger.debug("Starting mobile check in")
                        sdk.startMobileCheckIn(reservation.id, attachments)
                            .andThen(Single.just(ReservationDetailsViewModel.CheckinStartResult.CheckinStarted))
                    }
                    // Both no-card states give the same result, whether manual entry is allowed or
                    // denied, and no check-in is started.
                    CreditCardState.CcIsNotOnFileAndManualEntryAllowed, CreditCardState.CcIsNotOnFileAndManualEntryDenied -> {
                        model.logger.debug("Credit card is needed for check-in but it is not set")
                        Single.just(ReservationDetailsViewModel.CheckinStartResult.CreditCardTokenIsNeeded)
                    }
                    // A card already on file needs no payment data, so this makes the same call as
                    // NotRequired.
                    CreditCardState.CcIsOnFileAndManualEntryAllowed, CreditCardState.CcIsOnFileAndManualEntryDenied -> {
                        model.logger.debug("Starting mobile check in with credit card (credit card is in PMS)")
                        sdk.startMobileCheckIn(reservation.id, attachments)
                            .andThen(Single.just(ReservationDetailsViewModel.CheckinStartResult.CheckinStarted))
                    }
                    is CreditCardState.ManualCcEntryIsSet -> {
                        model.logger.debug("Starting mobile check in with credit card token")
                        val creditCardState = reservation.creditCardState as CreditCardState.ManualCcEntryIsSet
                        // The token and card details stored for manual entry are passed as
                        // CreditCard payment information.
                        sdk.startMobileCheckIn(
                            reservation.id,
                            attachments,
                            AllatroMobileSdkWithRx.PaymentTypeInformation.CreditCard(
                                creditCardState.cardToken,
                                creditCardState.cardType,
                                creditCardState.first6Digits,
                                creditCardState.last4Digits,
                                creditCardState.expirationMonth,
                                creditCardState.expirationYear
                            )
                        )
                            .andThen(Single.just(ReservationDetailsViewModel.CheckinStartResult.CheckinStarted))
                    }
                } as Single<ReservationDetailsViewModel.CheckinStartResult>
            }
        }
    }
}
