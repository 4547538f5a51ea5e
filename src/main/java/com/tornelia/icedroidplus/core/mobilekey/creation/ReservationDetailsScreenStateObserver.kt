/*
 * Renders loaded reservations onto the details fragment. It first resets the details, the status
 * text and the check-in panels. It then either shows progress or chooses the action button from
 * the reservation's state and flags.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View
import androidx.lifecycle.Observer
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationDetailsViewModel.ReservationDetailsScreenState
import com.tornelia.icedroidplus.core.mobilekey.util.Event

/**
 * Renders the screen states of [ReservationDetailsViewModel] onto [ReservationDetailsFragment]: a
 * loaded reservation is drawn on every delivery (panels, status and the action button for its
 * state); every other state is a one-time event for [ReservationEventObserver].
 */
internal class ReservationDetailsScreenStateObserver(private val fragment: ReservationDetailsFragment) :
    Observer<Event<ReservationDetailsScreenState>> {

    private val events = ReservationEventObserver(fragment)

    override fun onChanged(event: Event<ReservationDetailsScreenState>) {
        // peekContent reads the state without marking the event handled, so a loaded state
        // delivered again is drawn again. Any other state is left for the inner observer to
        // consume once.
        val state = event.peekContent()
        if (state is ReservationDetailsScreenState.ReservationLoaded) {
            render(state)
        } else {
            events.onChanged(event)
        }
    }

    private fun render(state: ReservationDetailsScreenState.ReservationLoaded) {
        val reservation = state.reservation
        // requireView throws when the fragment has no view, so states must only arrive while its
        // view exists.
        val view = fragment.requireView()
        val button = view.findViewById<ActiveButtonPlus>(R.id.actionBtn)

        fragment.updateReservationDetails(reservation)
        // Every check-in panel is hidden first, so each branch below turns on only what it needs.
        fragment.hideAllCheckInPanels()
        view.findViewById<TextViewPlus>(R.id.reservationStatusView).text = fragment.getStateDisplayText(
            state = reservation.state,
            isCheckInInProgress = reservation.isCheckInInProgress,
            isCheckOutInProgress = reservation.isCheckOutInProgress
        )

        // A request still with the hotel keeps the progress until its task ends; an expedited
        // check-in is done at the front desk, and the guest refreshes to see it.
        if (fragment.viewModel.expeditedCheckInIsInProgress.value == true) {
            // This check comes before the task flags, so while an expedited request is pending the
            // refresh button shows even if a check-in task is reported running.
            fragment.hideActionProgress()
            with(fragment) { button.asRefreshReservationButton() }
            return
        }
        // A running check-in or check-out shows progress and leaves the panels hidden and the
        // button untouched until a later loaded state.
        if (reservation.isCheckInInProgress || reservation.isCheckOutInProgress) {
            fragment.showActionProgress()
            return
        }
        fragment.hideActionProgress()

        with(fragment) {
            when (state) {
                is ReservationDetailsScreenState.ReservedReservationLoaded -> {
                    setupPrerequesitesHeader(reservation)
                    setupCreditCardPanel(reservation)
                    setupIdVerificationPanel(reservation)
                    // Priority order: mobile check-in when canCheckIn, else the expedited fields,
                    // else a refresh button. For example, canCheckIn false with
                    // isExpeditedCheckInAllowedNow true shows the expedited fields and a request
                    // button with mobile check-in off.
                    when {
                        reservation.canCheckIn -> {
                            configureTermsOfStayCheckbox(true)
                            button.asRequestCheckInButton(mobileCheckInEnabled = true)
                        }
                        isExpeditedCheckInAllowedNow -> {
                            setExpeditedCheckInFieldsVisibility(isVisible = true)
                            configureTermsOfStayCheckbox(true)
                            button.asRequestCheckInButton(mobileCheckInEnabled = false)
                        }
                        else -> button.asRefreshReservationButton()
                    }
                }
                is ReservationDetailsScreenState.CheckedInReservationLoaded -> when {
                    // The lock test comes first, so without a lock the button is removed even when
                    // isKeyCreated is true.
                    !reservation.isLockPresent -> button.visibility = View.GONE
                    reservation.isKeyCreated -> button.asAccessKeyButton(reservation.isAssaAbloyLock, reservation.roomNumber)
                    else -> button.asActivateKeyButton()
                }
                is ReservationDetailsScreenState.CheckedOutReservationLoaded -> button.visibility = View.GONE
            }
        }
    }
}
