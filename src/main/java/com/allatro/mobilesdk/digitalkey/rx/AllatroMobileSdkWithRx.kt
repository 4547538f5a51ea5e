/*
 * Declares the RxJava-facing interface of the digital-key SDK, with nested result and request
 * types, a static factory and the reservation, messaging, payment, check-in, check-out, key and
 * ID-match operations. The static build fills a Dagger builder module from the caller's context,
 * environment, credentials and logger, then builds the SDK through the component, so the instance
 * is delivered asynchronously inside a Single. Callers obtain that instance first and call the
 * other operations on it, each of which returns an Rx type.
 */
package com.allatro.mobilesdk.digitalkey.rx

import android.content.Context
import android.net.Uri
import com.allatro.android.logger.Logger
import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.di.DaggerAllatroSdkBuilderComponent
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkBuilderModule
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.util.Locale

interface AllatroMobileSdkWithRx {

    /**
     * Outcome of importing by confirmation number; a last-name mismatch is its own case, distinct
     * from NotFound.
     */
    sealed class ReservationImportResult {
        data class Success(val reservationWithDetails: AllatroReservationWithDetails) : ReservationImportResult()
        object NotFound : ReservationImportResult()
        object LastNameNotMatch : ReservationImportResult()
    }

    /**
     * Loyalty imports can yield several reservations, hence a list in Success; IllegalArguments is
     * a separate outcome from NotFound.
     */
    sealed class LoyaltyReservationImportResult {
        data class Success(val reservationsWithDetails: List<AllatroReservationWithDetails>) : LoyaltyReservationImportResult()
        object NotFound : LoyaltyReservationImportResult()
        object IllegalArguments : LoyaltyReservationImportResult()
    }

    /**
     * There is no NotFound case here, so a phone with no reservations has no dedicated outcome and
     * must surface as a Success list, possibly empty, or as an error.
     */
    sealed class PhoneReservationImportResult {
        data class Success(val reservationsWithDetails: List<AllatroReservationWithDetails>) : PhoneReservationImportResult()
        object IllegalArguments : PhoneReservationImportResult()
    }

    /**
     * None is the default for startMobileCheckIn; CreditCard carries a card token plus display
     * digits, and only firstSixDigits may be null.
     */
    sealed class PaymentTypeInformation {
        object None : PaymentTypeInformation()
        data class CreditCard(
            val creditCardToken: String,
            val creditCardType: String,
            val firstSixDigits: String?,
            val lastFourDigits: String,
            val expirationMonth: Int,
            val expirationYear: Int
        ) : PaymentTypeInformation()
    }

    data class CheckInRequestAttachment(
        val name: String,
        val content: Uri,
        val type: String
    )

    /**
     * Both slots are nullable, so either document can be sent alone; EMPTY, holding neither, is
     * the default attachments for startMobileCheckIn.
     */
    data class CheckInRequestAttachmentsMap(val idDocument: CheckInRequestAttachment?, val selfie: CheckInRequestAttachment?) {
        companion object {
            @JvmField
            val EMPTY = CheckInRequestAttachmentsMap(null, null)
        }
    }

    data class PaymentRefreshToken(val refreshToken: String, val publicKey: String)

    enum class PhoneValidationChannel { SMS, CALL }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun build(
            context: Context,
            apiEnvironment: ApiEnvironment,
            credentialsProvider: AllatroSdkCredentialsProvider,
            applicationId: String,
            keyCreatorFabrics: List<KeyCreatorFactory>,
            debugModeIsEnabled: Boolean = false,
            logger: Logger,
            fcmToken: String = "",
            uploadLogsToIntelity: Boolean = true
        ): Single<AllatroMobileSdkWithRx> = DaggerAllatroSdkBuilderComponent.builder()
            .allatroSdkBuilderModule(
                AllatroSdkBuilderModule(
                    context, credentialsProvider, apiEnvironment, applicationId,
                    debugModeIsEnabled, uploadLogsToIntelity, logger
                )
            )
            .build()
            .sdkBuilder()
            .buildSdk(fcmToken, applicationId, keyCreatorFabrics)

        /**
         * Receives the values that build does not put into the builder module, and returns the SDK
         * wrapped in a Single.
         */
        interface SdkBuilder {
            fun buildSdk(
                fcmToken: String,
                applicationId: String,
                keyCreatorFabrics: List<KeyCreatorFactory>
            ): Single<AllatroMobileSdkWithRx>
        }
    }

    fun getUserInfo(): Single<AllatroUser>
    /**
     * Maybe, unlike Single, allows the call to complete with no reservation.
     */
    fun getReservationById(reservationId: String): Maybe<AllatroReservationWithDetails>
    fun getFolio(reservationId: String): Maybe<Folio>
    fun getActiveReservationsList(): Single<List<AllatroReservationWithDetails>>
    fun getMostRecentCheckedInReservation(): Maybe<AllatroReservationWithDetails>
    fun requestExpeditedCheckIn(reservationId: String, notes: String, timeOfCheckIn: Long): Single<TicketDetailsResponse>
    fun emailFolio(reservationId: String, email: String): Single<TicketDetailsResponse>
    fun destroy(): Completable

    /**
     * Get an AppInstallId for the current phone / login session.
     */
    fun getAppInstall(): Single<String>

    fun updateFcmToken(fcmToken: String): Completable

    /**
     * The Boolean lets one call either set or clear the read mark; markMessageDismissed works the
     * same way for dismissal.
     */
    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable
    fun tryToImportReservation(confirmationNumber: String, lastName: String): Single<ReservationImportResult>
    fun tryToImportReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String): Single<LoyaltyReservationImportResult>
    fun tryToImportReservationByPhoneNumber(
        phone: String,
        verificationCode: String,
        lastName: String
    ): Single<PhoneReservationImportResult>

    fun verifyPhoneNumber(phone: String, channel: PhoneValidationChannel, locale: Locale): Completable
    fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>>
    fun getPaymentRefreshToken(affiliateId: String): Single<PaymentRefreshToken>
    /**
     * With the defaults, a plain call sends no attachments and PaymentTypeInformation.None.
     */
    fun startMobileCheckIn(
        reservationId: String,
        attachments: CheckInRequestAttachmentsMap = CheckInRequestAttachmentsMap.EMPTY,
        paymentTypeInformation: PaymentTypeInformation = PaymentTypeInformation.None
    ): Completable

    fun startMobileCheckOut(reservationId: String): Completable
    /**
     * Returns a stream of TaskState values rather than one result, so progress can be followed;
     * observeMobileCheckOutState does the same for check-out.
     */
    fun observeMobileCheckInState(reservationId: String): Observable<TaskState>
    fun observeMobileCheckOutState(reservationId: String): Observable<TaskState>
    /**
     * hasDigitalKey is an Observable, so key presence can be reported more than once, while
     * getDigitalKey yields a single key.
     */
    fun hasDigitalKey(reservationId: String): Observable<Boolean>
    fun getDigitalKey(reservationId: String): Single<DigitalKeyWithRx>
    fun removeDigitalKey(reservationId:String): Completable
    fun synchronizeKeyStatus(reservationId: String): Completable

    fun observeMatchIdStatus(reservationId: String, matchType: MatchType): Observable<TaskState>
    /**
     * The selfie is passed as a File here, whereas check-in attachments carry a content Uri.
     */
    fun matchIdSelfie(reservationId: String, selfie: File): Completable
    fun matchIdLastName(reservationId: String, documentId: String): Completable
}
