/*
 * A view model for a screen where the user enters a reservation confirmation number and last name,
 * imports that reservation through the SDK, and receives screen states wrapped in Event on one
 * LiveData. The entered fields live in the SavedStateHandle, so they survive recreation.
 * tryToPreFillFields reads the saved fields and, when no last name is saved, falls back to the SDK
 * user info. tryToImportReservation saves the fields, emits an in-progress state, imports the
 * reservation, persists it and maps its state to active or upcoming. Rx work is subscribed on io
 * and delivered on the main thread, and every subscription is collected for disposal in onCleared.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByCodeViewModel.ReservationImportScreenState.Error
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByCodeViewModel.ReservationImportScreenState.ReservationImportInProgress
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByCodeViewModel.ReservationImportScreenState.ReservationImportUnsuccessful
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByCodeViewModel.ReservationImportScreenState.ThereIsActiveReservation
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByCodeViewModel.ReservationImportScreenState.ThereIsUpcomingReservation
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByCodeViewModel.ReservationImportScreenState.UserInfoLoadedForPreFill
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.ReservationImportResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ReservationImportByCodeViewModel(
    application: Application,
    private val handle: SavedStateHandle,
    private val persister: MobileKeyFlowStatePersister,
    private val logger: Logger
) : AndroidViewModel(application) {

    /**
     * Collects every Rx subscription started here so that onCleared can cancel them all at once.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Values are set with setValue, which is only allowed on the main thread; every writer either
     * runs on the caller's thread or after observeOn(mainThread).
     */
    private val reservationImportState: MutableLiveData<Event<ReservationImportScreenState>> = MutableLiveData()

    fun getReservationImportState(): LiveData<Event<ReservationImportScreenState>> = reservationImportState

    fun tryToPreFillFields() {
        val lastName: String? = handle[STATE_LAST_NAME]

        // A saved last name wins and is emitted synchronously. Only a null or empty one triggers
        // the asynchronous user-info lookup.
        if (lastName.isNullOrEmpty()) {
            val userInfoToFillSubscription = IceApp.get(getApplication())
                .iceAllatroGlue
                .sdk
                .flatMap { it.getUserInfo() }
                .map { it.lastName }
                .onErrorReturn {
                    // A failure to get the SDK or the user info is logged and becomes an empty
                    // last name, so the screen still gets a pre-fill state. Error is reached only
                    // if a later step fails.
                    logger.error("Failed to retrieve user info", it)
                    ""
                }
                .map { UserInfoLoadedForPreFill(handle[STATE_CONFIRMATION_NUMBER], it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(
                    { reservationImportState.value = Event(it) },
                    { errorResult -> reservationImportState.value = Event(Error(errorResult.cause ?: errorResult)) })
            subscriptions.add(userInfoToFillSubscription)
        } else {
            reservationImportState.value = Event(
                UserInfoLoadedForPreFill(
                    handle[STATE_CONFIRMATION_NUMBER],
                    lastName
                )
            )
        }
    }

    /**
     * Both parameters default to null, so a call without arguments clears both saved fields.
     */
    fun onFieldsUpdated(confirmationNumber: String? = null, lastName: String? = null) {
        handle[STATE_CONFIRMATION_NUMBER] = confirmationNumber
        handle[STATE_LAST_NAME] = lastName
    }

    fun tryToImportReservation(confirmationNumber: String, lastName: String) {
        // The fields are saved before the import starts, so they can be pre-filled again even when
        // the import fails.
        onFieldsUpdated(confirmationNumber, lastName)

        val importSubscription = IceApp.get(getApplication())
            .iceAllatroGlue
            .sdk
            .toObservable()
            .flatMap {
                it.tryToImportReservation(confirmationNumber, lastName)
                    .map { result ->
                        when (result) {
                            is ReservationImportResult.Success -> result.reservationWithDetails
                            // These results are turned into an exception so that they reach the
                            // error callback as ReservationImportUnsuccessful. The exception has
                            // no cause, so the exception itself is reported.
                            ReservationImportResult.NotFound, ReservationImportResult.LastNameNotMatch ->
                                throw RuntimeException("Reservation import is unsuccessful. Import result: $result")
                        }
                    }
                    .flatMap { persister.persistReservation(it).andThen(Single.just(it)) }
                    .map { reservation ->
                        when (reservation.state) {
                            // This mapping runs only after persistReservation completes, so a
                            // reservation rejected below has already been handed to the persister.
                            AllatroReservationState.CHECKED_IN -> ThereIsActiveReservation(reservation.id)
                            AllatroReservationState.PRE_CHECKED_IN, AllatroReservationState.RESERVED -> {
                                // Example: RESERVED with canCheckIn false gives
                                // ThereIsUpcomingReservation, and with canCheckIn true it gives
                                // ThereIsActiveReservation. Any state other than the three listed
                                // throws and ends as ReservationImportUnsuccessful.
                                if (reservation.canCheckIn) {
                                    ThereIsActiveReservation(reservation.id)
                                } else {
                                    ThereIsUpcomingReservation
                                }
                            }
                            else -> throw IllegalStateException("Reservations in ${reservation.state} state can not be imported!")
                        }
                    }
                    .toObservable()
                    // emit the in-progress state before the import result
                    .startWith(ReservationImportInProgress)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe({
                // Receives ReservationImportInProgress first and then the single result state.
                reservationImportState.value = Event(it)
            }, { error ->
                reservationImportState.value = Event(ReservationImportUnsuccessful(error.cause ?: error))
            })
        subscriptions.add(importSubscription)
    }

    /**
     * Disposing stops pending SDK work from setting LiveData values after the view model is
     * cleared.
     */
    override fun onCleared() = subscriptions.dispose()

    /**
     * Screen states. Error only comes from pre-fill, while ReservationImportUnsuccessful only
     * comes from import failures.
     */
    sealed class ReservationImportScreenState {
        data class UserInfoLoadedForPreFill(val confirmationNumber: String?, val lastName: String) : ReservationImportScreenState()
        object ReservationImportInProgress : ReservationImportScreenState()
        data class ReservationImportUnsuccessful(val error: Throwable) : ReservationImportScreenState()
        object ThereIsUpcomingReservation : ReservationImportScreenState()
        data class ThereIsActiveReservation(val reservationId: String) : ReservationImportScreenState()
        data class Error(val error: Throwable) : ReservationImportScreenState()
    }

    companion object {
        /**
         * Keys under which the entered fields are kept in the SavedStateHandle.
         */
        private const val STATE_CONFIRMATION_NUMBER: String = "confirmation_number"
        private const val STATE_LAST_NAME: String = "last_name"
    }
}
