/*
 * Callback form of the SDK. Each call takes a success callback, a Consumer or a Runnable, and most
 * also take an error Consumer. Key creation and key status synchronisation wrap their errors in
 * dedicated exceptions that keep the original Throwable as the cause and copy its message. The
 * other calls pass the Throwable on unchanged.
 */
package com.allatro.mobilesdk.digitalkey.listeners

import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import java.util.Locale

/**
 * The SDK's calls with plain listeners in place of Rx types; results come on the main thread.
 */
interface AllatroMobileSdkWithListeners {
    /** Why a digital key could not be made. */
    class KeyCreationError(cause: Throwable) : Exception(cause.message, cause)

    /** Why a key's status could not be synchronised. */
    class KeyStatusUpdateError(cause: Throwable) : Exception(cause.message, cause)

    /**
     * Errors arrive wrapped in KeyCreationError; on success the key comes in its listener form.
     */
    fun getDigitalKey(reservationId: String, onSuccess: Consumer<DigitalKeyWithListeners>, onError: Consumer<AllatroMobileSdkWithListeners.KeyCreationError>)
    /**
     * Takes no error callback, so the caller learns only that the call completed.
     */
    fun removeDigitalKey(reservationId: String, onKeyRemoved: Runnable)
    /**
     * Reports only a Boolean and takes no error callback.
     */
    fun hasDigitalKey(reservationId: String, onHasDigitalKeyResult: Consumer<Boolean>)
    /**
     * Errors arrive wrapped in KeyStatusUpdateError; success carries no value.
     */
    fun synchronizeKeyStatus(reservationId: String, onSuccess: Runnable, onError: Consumer<AllatroMobileSdkWithListeners.KeyStatusUpdateError>)
    fun getAppInstall(onSuccess: Consumer<String>, onError: Consumer<Throwable>)
    fun updateFcmToken(fcmToken: String, onSuccess: Runnable, onError: Consumer<Throwable>)
    fun getUserInfo(onSuccess: Consumer<AllatroUser>, onError: Consumer<Throwable>)
    fun getActiveReservationsList(onSuccess: Consumer<List<AllatroReservationWithDetails>>, onError: Consumer<Throwable>)
    /**
     * onSuccess may receive null, because the Consumer's type is nullable.
     */
    fun getMostRecentCheckedInReservation(onSuccess: Consumer<AllatroReservationWithDetails?>, onError: Consumer<Throwable>)
    /**
     * Also nullable: the lookup can succeed with null instead of calling onError.
     */
    fun getReservationById(reservationId: String, onSuccess: Consumer<AllatroReservationWithDetails?>, onError: Consumer<Throwable>)
    /**
     * The imports by confirmation number, by loyalty number and by phone each take a last name and
     * return their own AllatroMobileSdkWithRx result type.
     */
    fun tryToImportReservation(confirmationNumber: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.ReservationImportResult>, onError: Consumer<Throwable>)
    fun tryToImportReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>, onError: Consumer<Throwable>)
    /**
     * Takes a channel and a locale and returns no value; tryToImportReservationByPhoneNumber takes
     * a verification code separately.
     */
    fun verifyPhoneNumber(phone: String, channel: AllatroMobileSdkWithRx.PhoneValidationChannel, locale: Locale, onSuccess: Runnable, onError: Consumer<Throwable>)
    fun tryToImportReservationByPhoneNumber(phone: String, verificationCode: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.PhoneReservationImportResult>, onError: Consumer<Throwable>)
    fun getFolio(reservationId: String, onSuccess: Consumer<Folio>, onError: Consumer<Throwable>)
    fun emailFolio(reservationId: String, email: String, onSuccess: Consumer<TicketDetailsResponse>, onError: Consumer<Throwable>)
    /**
     * onSuccess receives a TicketDetailsResponse, as it does for emailFolio.
     */
    fun requestExpeditedCheckIn(reservationId: String, notes: String, timeOfCheckIn: Long, onSuccess: Consumer<TicketDetailsResponse>, onError: Consumer<Throwable>)
    /**
     * Reports only that the call succeeded; no result value is passed.
     */
    fun startMobileCheckIn(reservationId: String, attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap, paymentTypeInformation: AllatroMobileSdkWithRx.PaymentTypeInformation, onCheckInStarted: Runnable, onError: Consumer<Throwable>)
    fun getPaymentRefreshToken(affiliateId: String, onSuccess: Consumer<AllatroMobileSdkWithRx.PaymentRefreshToken>, onError: Consumer<Throwable>)
    fun observeMobileCheckInState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>)
    fun startMobileCheckOut(reservationId: String, onCheckInStarted: Runnable, onError: Consumer<Throwable>)
    fun observeMobileCheckOutState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>)
    fun getMessagesForReservation(reservationId: String, onSuccess: Consumer<List<UserMessagesGroup>>, onError: Consumer<Throwable>)
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean, onSuccess: Runnable, onError: Consumer<Throwable>)
    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean, onSuccess: Runnable, onError: Consumer<Throwable>)
    fun destroy(onSuccess: Runnable, onError: Consumer<Throwable>)
}
