/*
 * Adapts the Rx-based SDK to a callback API: each method asks rxSdk for the matching Rx source,
 * subscribes to it on ioScheduler and forwards its result, error or completion to the caller's
 * Runnable or Consumer on the Android main thread. The class keeps no state beyond its two
 * constructor fields. Every chain is started at once and the Disposable returned by subscribe is
 * dropped, so callers have no handle to cancel a request or stop an observation. destroy is the
 * one method that applies no scheduler switching.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.listeners.Consumer
import com.allatro.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners
import com.allatro.mobilesdk.digitalkey.listeners.AllatroMobileSdkWithListeners
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * ioScheduler defaults to Schedulers.io() and can be swapped, for example for a test scheduler,
 * but the delivery thread is always AndroidSchedulers.mainThread() because it is hard-coded in
 * each chain.
 */
internal class AllatroMobileSdkWithListenersImpl(
    private val rxSdk: AllatroMobileSdkWithRx,
    private val ioScheduler: Scheduler = Schedulers.io()
) : AllatroMobileSdkWithListeners {

    /**
     * A KeyCreationError listener receives any Throwable from the Rx chain, wrapped as its cause.
     */
    override fun getDigitalKey(
        reservationId: String,
        onSuccess: Consumer<DigitalKeyWithListeners>,
        onError: Consumer<AllatroMobileSdkWithListeners.KeyCreationError>
    ) {
        // The Rx key is wrapped in DigitalKeyWithListenersImpl, so the caller gets a key object
        // with the same listener style as this class.
        rxSdk.getDigitalKey(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(DigitalKeyWithListenersImpl(it)) }) { onError.accept(AllatroMobileSdkWithListeners.KeyCreationError(it)) }
    }

    override fun removeDigitalKey(reservationId: String, onKeyRemoved: Runnable) {
        // On failure no listener runs. The empty error lambda still counts as an error handler, so
        // RxJava does not route the failure to its global error handler.
        rxSdk.removeDigitalKey(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onKeyRemoved.run() }) { }
    }

    /**
     * Only a successful lookup reaches onHasDigitalKeyResult, with true or false. On error the
     * empty handler consumes the failure and the caller receives nothing.
     */
    override fun hasDigitalKey(reservationId: String, onHasDigitalKeyResult: Consumer<Boolean>) {
        rxSdk.hasDigitalKey(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onHasDigitalKeyResult.accept(it) }) { }
    }

    override fun synchronizeKeyStatus(
        reservationId: String,
        onSuccess: Runnable,
        onError: Consumer<AllatroMobileSdkWithListeners.KeyStatusUpdateError>
    ) {
        // Errors are wrapped in KeyStatusUpdateError, keeping the original Throwable as its cause,
        // as getDigitalKey does with KeyCreationError.
        rxSdk.synchronizeKeyStatus(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.run() }) { onError.accept(AllatroMobileSdkWithListeners.KeyStatusUpdateError(it)) }
    }

    /**
     * Unlike the key methods, errors here and in most methods below reach onError as the raw
     * Throwable, without wrapping.
     */
    override fun getAppInstall(onSuccess: Consumer<String>, onError: Consumer<Throwable>) {
        rxSdk.getAppInstall()
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * onSuccess is a Runnable because the Rx source only signals completion and carries no value.
     */
    override fun updateFcmToken(fcmToken: String, onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.updateFcmToken(fcmToken)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.run() }) { onError.accept(it) }
    }

    override fun getUserInfo(onSuccess: Consumer<AllatroUser>, onError: Consumer<Throwable>) {
        rxSdk.getUserInfo()
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    override fun getActiveReservationsList(
        onSuccess: Consumer<List<AllatroReservationWithDetails>>,
        onError: Consumer<Throwable>
    ) {
        rxSdk.getActiveReservationsList()
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * This is the three-handler subscribe, so for each call exactly one handler runs: the listener
     * sees a reservation, null, or an error.
     */
    override fun getMostRecentCheckedInReservation(
        onSuccess: Consumer<AllatroReservationWithDetails?>,
        onError: Consumer<Throwable>
    ) {
        // Completing without a value reports null to the listener
        rxSdk.getMostRecentCheckedInReservation()
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }, { onError.accept(it) }, Action { onSuccess.accept(null) })
    }

    /**
     * A lookup that ends without a value counts as success with null, not as an error, so callers
     * must check for null rather than wait for onError.
     */
    override fun getReservationById(
        reservationId: String,
        onSuccess: Consumer<AllatroReservationWithDetails?>,
        onError: Consumer<Throwable>
    ) {
        // Completing without a value reports null to the listener
        rxSdk.getReservationById(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }, { onError.accept(it) }, Action { onSuccess.accept(null) })
    }

    /**
     * The import result object is passed through unchanged. Any decision about whether the import
     * worked is left to the caller.
     */
    override fun tryToImportReservation(
        confirmationNumber: String,
        lastName: String,
        onSuccess: Consumer<AllatroMobileSdkWithRx.ReservationImportResult>,
        onError: Consumer<Throwable>
    ) {
        rxSdk.tryToImportReservation(confirmationNumber, lastName)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * The flow is the same as the confirmation-number import, with its own result type.
     */
    override fun tryToImportReservationByLoyaltyNumber(
        loyaltyNumber: String,
        lastName: String,
        onSuccess: Consumer<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>,
        onError: Consumer<Throwable>
    ) {
        rxSdk.tryToImportReservationByLoyaltyNumber(loyaltyNumber, lastName)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * channel and locale are passed unchanged to rxSdk. The only signal of success is completion,
     * which runs onSuccess.
     */
    override fun verifyPhoneNumber(
        phone: String,
        channel: AllatroMobileSdkWithRx.PhoneValidationChannel,
        locale: Locale,
        onSuccess: Runnable,
        onError: Consumer<Throwable>
    ) {
        rxSdk.verifyPhoneNumber(phone, channel, locale)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.run() }) { onError.accept(it) }
    }

    /**
     * This class does not enforce any order between verifyPhoneNumber and this call. Each one
     * subscribes on its own, and verificationCode is forwarded as given.
     */
    override fun tryToImportReservationByPhoneNumber(
        phone: String,
        verificationCode: String,
        lastName: String,
        onSuccess: Consumer<AllatroMobileSdkWithRx.PhoneReservationImportResult>,
        onError: Consumer<Throwable>
    ) {
        rxSdk.tryToImportReservationByPhoneNumber(phone, verificationCode, lastName)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * Same value, error or completion handling as the reservation lookups: a completion without a
     * folio calls onSuccess with null.
     */
    override fun getFolio(
        reservationId: String,
        onSuccess: Consumer<Folio>,
        onError: Consumer<Throwable>
    ) {
        // Completing without a value reports null to the listener
        rxSdk.getFolio(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }, { onError.accept(it) }, Action { onSuccess.accept(null) })
    }

    /**
     * The TicketDetailsResponse from the server call goes to onSuccess unchanged.
     */
    override fun emailFolio(
        reservationId: String,
        email: String,
        onSuccess: Consumer<TicketDetailsResponse>,
        onError: Consumer<Throwable>
    ) {
        rxSdk.emailFolio(reservationId, email)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * timeOfCheckIn is forwarded as is. No unit conversion or range check happens here.
     */
    override fun requestExpeditedCheckIn(
        reservationId: String,
        notes: String,
        timeOfCheckIn: Long,
        onSuccess: Consumer<TicketDetailsResponse>,
        onError: Consumer<Throwable>
    ) {
        rxSdk.requestExpeditedCheckIn(reservationId, notes, timeOfCheckIn)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * onCheckInStarted runs when the start request completes. Progress after that is available
     * only by subscribing separately through observeMobileCheckInState.
     */
    override fun startMobileCheckIn(
        reservationId: String,
        attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap,
        paymentTypeInformation: AllatroMobileSdkWithRx.PaymentTypeInformation,
        onCheckInStarted: Runnable,
        onError: Consumer<Throwable>
    ) {
        rxSdk.startMobileCheckIn(reservationId, attachments, paymentTypeInformation)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCheckInStarted.run() }) { onError.accept(it) }
    }

    override fun getPaymentRefreshToken(
        affiliateId: String,
        onSuccess: Consumer<AllatroMobileSdkWithRx.PaymentRefreshToken>,
        onError: Consumer<Throwable>
    ) {
        // The two lambdas are passed as a pair instead of with trailing-lambda syntax; the
        // behaviour is the same as in the other methods.
        rxSdk.getPaymentRefreshToken(affiliateId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * The source may emit many TaskState values, and each one triggers onStateUpdate on the main
     * thread. Because the subscription is never disposed, updates keep arriving until the source
     * terminates.
     */
    override fun observeMobileCheckInState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>) {
        rxSdk.observeMobileCheckInState(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onStateUpdate.accept(it) }) { onError.accept(it) }
    }

    /**
     * The listener named onCheckInStarted is run here when the check-out start completes.
     */
    override fun startMobileCheckOut(reservationId: String, onCheckInStarted: Runnable, onError: Consumer<Throwable>) {
        rxSdk.startMobileCheckOut(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCheckInStarted.run() }) { onError.accept(it) }
    }

    /**
     * This works like observeMobileCheckInState, with each check-out TaskState forwarded in order
     * until the stream ends or fails.
     */
    override fun observeMobileCheckOutState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>) {
        rxSdk.observeMobileCheckOutState(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onStateUpdate.accept(it) }) { onError.accept(it) }
    }

    /**
     * The list of message groups is delivered as emitted. An empty list counts as success.
     */
    override fun getMessagesForReservation(
        reservationId: String,
        onSuccess: Consumer<List<UserMessagesGroup>>,
        onError: Consumer<Throwable>
    ) {
        rxSdk.getMessagesForReservation(reservationId)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.accept(it) }) { onError.accept(it) }
    }

    /**
     * isDismissed is forwarded as given, so the same call can set or clear the dismissed flag.
     */
    override fun markMessageDismissed(
        reservationId: String,
        messageId: String,
        isDismissed: Boolean,
        onSuccess: Runnable,
        onError: Consumer<Throwable>
    ) {
        rxSdk.markMessageDismissed(reservationId, messageId, isDismissed)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.run() }) { onError.accept(it) }
    }

    /**
     * isRead is forwarded as given, so the same call can mark a message read or unread.
     */
    override fun markMessageRead(
        reservationId: String,
        messageId: String,
        isRead: Boolean,
        onSuccess: Runnable,
        onError: Consumer<Throwable>
    ) {
        rxSdk.markMessageRead(reservationId, messageId, isRead)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess.run() }, { onError.accept(it) })
    }

    /**
     * Without subscribeOn or observeOn, this work and both callbacks run on whatever thread
     * rxSdk.destroy() uses. That is the calling thread unless the source switches threads, so it
     * is not necessarily the main thread.
     */
    override fun destroy(onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.destroy()
            .subscribe({ onSuccess.run() }) { onError.accept(it) }
    }

}
