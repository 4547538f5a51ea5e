/*
 * Declares the backend client contract as RxJava types: Single calls emit one result or an error,
 * Maybe calls may complete with no value, and Completable calls report only completion or failure.
 * SdkBuilderImpl calls getCurrentLoggedInUser first and then createAppInstall, passing that user's
 * userId with the FCM token and application id it was given.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.NorrilinVerificationResponse
import com.allatro.api.v1.CheckInAttachment
import com.allatro.api.v1.TaskDetails
import com.allatro.api.v1.TwilioVerificationChannel
import com.allatro.api.v1.TwilioVerificationLocale
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

internal interface KcsBaseClient {
    fun getCurrentLoggedInUser(): Single<AllatroUser>

    fun getReservations(): Single<List<AllatroReservationWithDetails>>

    /**
     * SdkBuilderImpl persists the emitted install after casting it to SdkInternalAppInstall, so an
     * implementation must return that type for the SDK build to succeed.
     */
    fun createAppInstall(userId: String, fcmToken: String, applicationId: String): Single<AllatroAppInstall>

    /**
     * Emits an AllatroAppInstall rather than only completing, so the caller receives the install
     * object that carries the new token.
     */
    fun updateAppInstall(currentAppInstall: AllatroAppInstall, newFcmToken: String): Single<AllatroAppInstall>

    /**
     * Callers must handle completion without a URL as well as an emitted value.
     */
    fun getFolioUrl(reservationId: String): Maybe<String>

    fun importReservation(confirmationNumber: String, lastName: String): Single<AllatroMobileSdkWithRx.ReservationImportResult>

    fun importReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String): Single<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>

    fun verifyPhoneNumber(phone: String, channel: TwilioVerificationChannel, locale: TwilioVerificationLocale): Completable

    fun importReservationByPhoneNumber(phone: String, verificationCode: String, lastName: String): Single<AllatroMobileSdkWithRx.PhoneReservationImportResult>

    fun getReservation(reservationId: String): Single<AllatroReservation>

    fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo>

    /**
     * @return ids of active keys
     */
    fun getActiveKeyIds(reservationId: String, appInstall: AllatroAppInstall): Single<List<String>>

    fun activateKey(reservationId: String, keyId: String): Completable

    /**
     * Accepts null for either attachment, so the type allows starting check-in without an ID
     * document or a selfie.
     */
    fun startMobileCheckIn(
        reservationId: String,
        idDocument: CheckInAttachment?,
        selfieFile: CheckInAttachment?
    ): Single<TaskDetails>

    /**
     * firstSixDigits is nullable while lastFourDigits is required; expiry month and year are
     * passed as separate Ints.
     */
    fun startMobileCheckInWithPaymentToken(
        reservationId: String,
        paymentToken: String,
        paymentCardType: String,
        firstSixDigits: String?,
        lastFourDigits: String,
        expirationMonth: Int,
        expirationYear: Int,
        idDocument: CheckInAttachment?,
        selfieFile: CheckInAttachment?
    ): Single<TaskDetails>

    fun matchSelfieWithDocument(reservationId: String, selfie: File): Single<NorrilinVerificationResponse>

    fun startMobileCheckOut(reservationId: String): Single<TaskDetails>

    /**
     * Returns the same TaskDetails type that the check-in and check-out start calls emit.
     */
    fun getTaskStatus(taskId: String): Single<TaskDetails>

    fun getAppInstall(appInstall: AllatroAppInstall): Single<AllatroAppInstall>

    fun deleteAppInstall(appInstall: AllatroAppInstall): Completable
}
