/*
 * Turns one-shot events from the details view model into UI actions on the fragment it was built
 * with: snackbars, the status line, the progress indicator, the action button and the listener
 * callbacks that report key creation. The call returns early when contentIfNotHandled yields null.
 * Failure states hide the progress before writing the status text. The card panel flash runs on a
 * colour animator whose update and end listeners are each handed this observer.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.ValueAnimator
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationDetailsViewModel.ReservationDetailsScreenState
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.tornelia.icedroidplus.core.utility.ArgbEvaluator

/**
 * Acts once on each event of the details screen: progress, banners, a failed request, the card
 * that check-in asks for (the card panel flashes) and the outcome of key creation.
 */
internal class ReservationEventObserver(val fragment: ReservationDetailsFragment) :
    Observer<Event<ReservationDetailsScreenState>> {

    override fun onChanged(event: Event<ReservationDetailsScreenState>) {
        // A null content ends the call before the when. The resolved state is kept in a val so the
        // KeyWasCreated branch can read its reservation id, flag and room number.
        when (val state = event.contentIfNotHandled ?: return) {
            ReservationDetailsScreenState.ActionInProgress -> fragment.showActionProgress()
            ReservationDetailsScreenState.ReservationUpdated,
            ReservationDetailsScreenState.ExpeditedCheckInRequested -> fragment.showInitSuccessSnackbar()
            ReservationDetailsScreenState.CreditCardIsNeeded -> flashCreditCardPanel()
            ReservationDetailsScreenState.MobileCheckInSuccess -> fragment.showCheckInSuccessSnackbar()
            // A check-in failure does three things in order: it shows the snackbar, hides the
            // progress and writes the failed status text, then switches the action button to its
            // retry form.
            ReservationDetailsScreenState.MobileCheckInError -> {
                fragment.showCheckInErrorSnackbar()
                showFailure(fragment.getStateDisplayText(isCheckInFailed = true))
                // asTryAgainButton is resolved inside with(fragment), so it is an extension that
                // needs the fragment as its receiver.
                with(fragment) { actionButton().asTryAgainButton() }
            }
            // Unlike the mobile check-in error, this branch leaves the status text, the progress
            // and the button as they are.
            ReservationDetailsScreenState.ExpeditedCheckInError -> fragment.showCheckInErrorSnackbar()
            // Only the status text changes here; the progress indicator is not touched.
            ReservationDetailsScreenState.MobileCheckOutIsInitiated -> status(fragment.getStateDisplayText(isCheckOutInProgress = true))
            ReservationDetailsScreenState.MobileCheckOutSuccess -> fragment.showCheckOutSuccessSnackbar()
            ReservationDetailsScreenState.MobileCheckOutError -> {
                fragment.showCheckOutErrorSnackbar()
                showFailure(fragment.getStateDisplayText(isCheckOutFailed = true))
            }
            is ReservationDetailsScreenState.KeyWasCreated ->
                fragment.listener.keyWasCreated(state.reservationId, state.isAssaAbloy, state.roomNumber)
            // Both key-creation failures hide the progress before handing off to the listener, so
            // the indicator does not stay up after the request ends.
            ReservationDetailsScreenState.KeyCreationError -> {
                fragment.hideActionProgress()
                fragment.listener.keyCreationError()
            }
            ReservationDetailsScreenState.KeyCreationErrorCheckedOut -> {
                fragment.hideActionProgress()
                fragment.listener.reservationCheckedOutError()
            }
            else -> Unit
        }
    }

    /**
     * The button is looked up through requireView on every call, so this throws if the fragment
     * has no view when an event arrives.
     */
    private fun actionButton() = fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn)

    private fun status(text: String) {
        fragment.requireView().findViewById<TextViewPlus>(R.id.reservationStatusView).text = text
    }

    /**
     * Shared by the check-in and check-out failures: it hides the progress first, then shows the
     * failure text.
     */
    private fun showFailure(text: String) {
        fragment.hideActionProgress()
        status(text)
    }

    // The card panel flashes from red to clear while the screen scrolls to it; the reservation is
    // then drawn again from the cache.
    private fun flashCreditCardPanel() {
        // Both colours are resolved against the activity theme. The animator interpolates between
        // the two ARGB ints using the shared evaluator instance.
        ValueAnimator.ofObject(
            ArgbEvaluator.getInstance(),
            ResourcesCompat.getColor(fragment.resources, R.color.red, fragment.requireActivity().theme),
            ResourcesCompat.getColor(fragment.resources, android.R.color.transparent, fragment.requireActivity().theme)
        ).apply {
            // The duration comes from the platform's long animation time resource.
            duration = fragment.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
            // Both listeners receive this observer rather than the fragment.
            addUpdateListener(CreditCardColorUpdateListener(this@ReservationEventObserver))
            addListener(CheckInAnimationListener(this@ReservationEventObserver))
            start()
        }
    }
}
