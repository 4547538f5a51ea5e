/*
 * Runs a reservation-import screen. It first checks a phone number through the SDK, then imports
 * reservations using the phone number, confirmation number and last name, and posts each step to
 * screenState wrapped in an Event. Both flows get the SDK from the application's glue object, work
 * on an io thread and deliver on the main thread. Each flow posts an in-progress state first, and
 * on failure posts an unsuccessful state carrying the throwable's cause, or the throwable itself
 * if it has none. The SavedStateHandle keeps the confirmation number so tryToPreFillFields can
 * restore it. One CompositeDisposable holds every subscription until onCleared.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class ReservationImportByPhoneViewModel(
    application: Application,
    private val handle: SavedStateHandle,
    private val persister: MobileKeyFlowStatePersister
) : AndroidViewModel(application) {

    /**
     * Both flows add their subscriptions here, so disposing in onCleared stops callbacks once the
     * ViewModel is discarded.
     */
    private val subscriptions = CompositeDisposable()

    private val mutableScreenState = MutableLiveData<Event<ReservationImportScreenState>>()
    val screenState: LiveData<Event<ReservationImportScreenState>> get() = mutableScreenState

    /**
     * Posts the saved confirmation number, which is null if none was stored or if
     * validatePhoneNumber cleared it.
     */
    fun tryToPreFillFields() {
        mutableScreenState.value = Event(
            ReservationImportScreenState.UserInfoLoadedForPreFill(handle.get(STATE_CONFIRMATION_NUMBER))
        )
    }

    fun onFieldsUpdated(confirmationNumber: String?) {
        handle.set(STATE_CONFIRMATION_NUMBER, confirmationNumber)
    }

    fun validatePhoneNumber(
        phoneNumber: String,
        channel: AllatroMobileSdkWithRx.PhoneValidationChannel,
        locale: Locale
    ) {
        // Clears the stored confirmation number, so a later tryToPreFillFields returns null for
        // it.
        onFieldsUpdated(null)
        // When verification completes, it becomes UserInfoLoadedForPreFill(null). The cast widens
        // the stream to the sealed type so that startWith can emit PhoneValidationInProgress
        // before it. Observers therefore see the in-progress state and then either the loaded
        // state or PhoneValidationUnsuccessful.
        IceApp.get(getApplication()).iceAllatroGlue.sdk
            .flatMap { sdk ->
                sdk.verifyPhoneNumber(phoneNumber, channel, locale)
                    .toSingleDefault(ReservationImportScreenState.UserInfoLoadedForPreFill(null))
            }
            .toFlowable()
            .cast(ReservationImportScreenState::class.java)
            .startWith(ReservationImportScreenState.PhoneValidationInProgress)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe(
                { mutableScreenState.value = Event(it) },
                { mutableScreenState.value = Event(ReservationImportScreenState.PhoneValidationUnsuccessful(it.cause ?: it)) }
            )
            .addTo(subscriptions)
    }

    fun tryToImportReservation(phoneNumber: String, confirmationNumber: String, lastName: String) {
        // Stores the confirmation number the user entered, so the field can be filled again after
        // the state is restored.
        onFieldsUpdated(confirmationNumber)
        IceApp.get(getApplication()).iceAllatroGlue.sdk
            .flatMap { sdk ->
                sdk.tryToImportReservationByPhoneNumber(phoneNumber, confirmationNumber, lastName)
                    .map {
                        when (it) {
                            is AllatroMobileSdkWithRx.PhoneReservationImportResult.Success -> {
                                // Keeps only reservations whose state is in
                                // ACCEPTED_RESERVATION_STATES. All other reservations are dropped
                                // before they are persisted or chosen.
                                it.reservationsWithDetails.filter { reservation ->
                                    ACCEPTED_RESERVATION_STATES.contains(reservation.state)
                                }
                            }
                            AllatroMobileSdkWithRx.PhoneReservationImportResult.IllegalArguments -> {
                                // The thrown exception goes to the error callback. It has no
                                // cause, so it reaches ReservationImportUnsuccessful as it is.
                                throw RuntimeException("Reservation import is unsuccessful. Import result: $it")
                            }
                        }
                    }
                    .flatMap { reservations ->
                        if (reservations.isEmpty()) {
                            // An empty list skips persisting and leads to NoReservationsFound.
                            Single.just(reservations)
                        } else {
                            // Reservations are passed on only after persisting completes. A
                            // persist failure goes to the error path instead.
                            persister.persistReservations(reservations).andThen(Single.just(reservations))
                        }
                    }
                    .map { reservations ->
                        // Prefer a checked-in reservation, otherwise take the first one
                        val reservation = reservations.firstOrNull {
                            // For example, with [RESERVED, CHECKED_IN] the CHECKED_IN one is
                            // chosen. With [RESERVED, PRE_CHECKED_IN] the RESERVED one is chosen
                            // because it comes first.
                            it.state == AllatroReservationState.CHECKED_IN
                        } ?: reservations.firstOrNull()
                        if (reservation != null) {
                            when (reservation.state) {
                                AllatroReservationState.CHECKED_IN -> {
                                    ReservationImportScreenState.ThereIsActiveReservation(reservation.id)
                                }
                                // A pre-checked-in or reserved reservation counts as active only
                                // when canCheckIn is true. Otherwise it is reported as upcoming.
                                AllatroReservationState.PRE_CHECKED_IN,
                                AllatroReservationState.RESERVED -> {
                                    if (reservation.canCheckIn) {
                                        ReservationImportScreenState.ThereIsActiveReservation(reservation.id)
                                    } else {
                                        ReservationImportScreenState.ThereIsUpcomingReservation
                                    }
                                }
                                else -> ReservationImportScreenState.NoReservationsFound
                            }
                        } else {
                            ReservationImportScreenState.NoReservationsFound
                        }
                    }
            }
            .toFlowable()
            .startWith(ReservationImportScreenState.ReservationImportInProgress)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe(
                { mutableScreenState.value = Event(it) },
                {
                    // Unwraps one level of cause, so a wrapped failure reports its inner
                    // exception.
                    mutableScreenState.value =
                        Event(ReservationImportScreenState.ReservationImportUnsuccessful(it.cause ?: it))
                }
            )
            .addTo(subscriptions)
    }

    override fun onCleared() {
        subscriptions.dispose()
    }

    /**
     * Lists every state the screen can receive: prefill data, progress, failure for each flow, and
     * the three import outcomes.
     */
    sealed class ReservationImportScreenState {
        data class UserInfoLoadedForPreFill(val confirmationNumber: String?) : ReservationImportScreenState()
        object PhoneValidationInProgress : ReservationImportScreenState()
        data class PhoneValidationUnsuccessful(val error: Throwable) : ReservationImportScreenState()
        object ReservationImportInProgress : ReservationImportScreenState()
        data class ReservationImportUnsuccessful(val error: Throwable) : ReservationImportScreenState()
        object ThereIsUpcomingReservation : ReservationImportScreenState()
        object NoReservationsFound : ReservationImportScreenState()
        data class ThereIsActiveReservation(val reservationId: String) : ReservationImportScreenState()
    }

    companion object {
        /**
         * The states that survive filtering after import. Any other state is treated as if there
         * were no reservation.
         */
        private val ACCEPTED_RESERVATION_STATES = setOf(
            AllatroReservationState.CHECKED_IN,
            AllatroReservationState.PRE_CHECKED_IN,
            AllatroReservationState.RESERVED
        )
        /**
         * SavedStateHandle key for the confirmation number. It is written by onFieldsUpdated and
         * read by tryToPreFillFields.
         */
        private const val STATE_CONFIRMATION_NUMBER = "phone_confirmation_number"
    }
}
