/*
 * Drives which screen the mobile key flow activity shows by pushing Event-wrapped
 * MobileKeyActivityState values into a LiveData. startFlow picks the first screen from the state
 * stored in MobileKeyFlowStatePersister. Later screen callbacks emit the next screen and, at some
 * milestones, persist a new flow state so that a later startFlow resumes there. Rx subscriptions
 * are collected in one CompositeDisposable and cleared with the view model.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.app.Application
import android.app.NotificationManager
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.util.Event

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class MobileKeyFlowActivityViewModel(
        application: Application,
        private val statePersister: MobileKeyFlowStatePersister
): AndroidViewModel(application) {

    private val subscriptions = CompositeDisposable()
    /**
     * Only this view model writes the state; observers read it through the read-only state
     * property. Every emission is a fresh Event, even when the same screen repeats.
     */
    private val mutableState = MutableLiveData<Event<MobileKeyActivityState>>()
    val state: LiveData<Event<MobileKeyActivityState>>
        get() = mutableState

    /**
     * Screen states emitted to the activity; the two data classes carry the reservation data those
     * screens need.
     */
    sealed class MobileKeyActivityState {
        object LandingScreen: MobileKeyActivityState()

        object AuthScreen: MobileKeyActivityState()

        object LoginScreen: MobileKeyActivityState()

        object ReservationSelectScreen: MobileKeyActivityState()

        object ReservationManualImportScreen: MobileKeyActivityState()

        data class ReservationDetailsScreen(val reservationId: String): MobileKeyActivityState()

        data class KeyScanningScreen(val reservationId: String, val isAssaAbloy: Boolean, val roomNumber: String): MobileKeyActivityState()
    }

    fun startFlow() {
        // No scheduler is applied, so the callback runs on whichever thread getState emits on, and
        // no error handler is given. Each of the four stored states maps to one screen, e.g.
        // ACCOUNT_CREATION opens AuthScreen.
        statePersister.getState()
            .subscribe { state ->
                when (state) {
                    MobileKeyFlowStatePersister.MobileKeyFlowState.LANDING -> {
                        mutableState.value = Event(MobileKeyActivityState.LandingScreen)
                    }
                    MobileKeyFlowStatePersister.MobileKeyFlowState.ACCOUNT_CREATION -> {
                        mutableState.value = Event(MobileKeyActivityState.AuthScreen)
                    }
                    MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN -> {
                        mutableState.value = Event(MobileKeyActivityState.LoginScreen)
                    }
                    MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT -> {
                        mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
                    }
                }
            }
            .addTo(subscriptions)
    }

    /**
     * The screen is emitted before the state is saved; once saved, a later startFlow reopens
     * AuthScreen.
     */
    fun keyCreationAccepted() {
        mutableState.value = Event(MobileKeyActivityState.AuthScreen)
        statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.ACCOUNT_CREATION)
    }

    fun authCompleted() {
        mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
        statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT)
    }

    /**
     * Only persists LOGIN and emits no screen, so the current screen stays until another call
     * changes it.
     */
    fun registrationCompleted() {
        statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN)
    }

    fun reservationManualImportSelected() {
        mutableState.value = Event(MobileKeyActivityState.ReservationManualImportScreen)
    }

    fun thereIsUpcomingReservation() {
        mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
    }

    fun showReservationSelectionScreen() {
        thereIsUpcomingReservation()
    }

    /**
     * Called when the user selects a reservation in the reservation list
     */
    fun onReservationSelected(reservationId: String) {
        mutableState.value = Event(MobileKeyActivityState.ReservationDetailsScreen(reservationId))
    }

    /**
     * Called when the key has been created for the given reservation
     */
    fun keyWasCreated(reservationId: String) {
        // The lookup runs on the io scheduler and its results come back on the main thread, where
        // setting LiveData.value is allowed. Success opens key scanning with the stored id,
        // isAssaAbloyLock flag and room number.
        statePersister.getReservation(reservationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reservation ->
                mutableState.value = Event(MobileKeyActivityState.KeyScanningScreen(reservation.id, reservation.isAssaAbloyLock, reservation.roomNumber))
            }, {
                // On error, show the reservation select screen
                mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
            }, {
                // The reservation with that ID was not found in local storage,
                // so go to the reservation select screen
                mutableState.value = Event(MobileKeyActivityState.ReservationSelectScreen)
            })
            .addTo(subscriptions)
    }

    fun shouldHideBreadcrumbs(): Boolean {
        return statePersister.getShouldHideBreadcrumbs()
    }

    fun logout(logoutListener: AuthenticatedUserActivity.LogoutListener) {
        val app = IceApp.get(getApplication())
        // Destroying the SDK is fire-and-forget: onErrorComplete swallows errors,
        // onTerminateDetach drops references once it ends, and the disposable is not added to
        // subscriptions, so onCleared does not cancel it. The rest of logout does not wait for it.
        app.iceAllatroGlue.destroySdk()
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
            .onTerminateDetach()
            .subscribe()

        val notificationManager = getApplication<Application>().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app has posted.
        notificationManager.cancelAll()

        mutableState.value = Event(MobileKeyActivityState.LoginScreen)
        statePersister.saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN)
        logoutListener.onSuccess()
    }

    override fun onCleared() {
        subscriptions.clear()
    }
}
