/*
 * Renders the reservation folio screen from view model state. Each update matches the refresh
 * spinner and the bottom key panel to the loading flag. Once loading ends with a load result, it
 * rebuilds the adapter sections from the reservation and the folio, sets a bold total, and chooses
 * between the empty frame and the bottom panel. peekContent reads a result on every update, while
 * contentIfNotHandled gates one-time steps: the email prefill, the error log and snackbar, the
 * email-failure dialog and the checkout request. The email state separately swaps the action
 * button with a progress bar.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputLayout
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.net.UnknownHostException

class FolioStateObserver(val fragment: ReservationFolioFragment):
    Observer<ReservationFolioViewModel.ReservationFolioScreenState> {
    override fun onChanged(state: ReservationFolioViewModel.ReservationFolioScreenState) {
        // Read without consuming it, so the layout can be rebuilt on every update, including
        // repeated ones.
        val folioLoadResult = state.folioLoadResult?.peekContent()
        val swipeRefresh =
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.folioListRefreshView)

        swipeRefresh.isRefreshing = state.isLoading
        // Disabled while loading; the branches below set it again once loading has ended.
        fragment.setBottomKeyPanelEnabled(!state.isLoading)

        if (!state.isLoading && state.folioLoadResult != null) {
            // Consumes the result. It is null when the result was already handled, and that gates
            // the one-time steps below.
            val result = state.folioLoadResult?.contentIfNotHandled
            // Sections are rebuilt from scratch, so repeated updates do not stack duplicate rows.
            fragment.folioAdapter.removeAllSections()
            val reservationLoadResult = folioLoadResult?.reservation
            if (reservationLoadResult != null) {
                fragment.folioAdapter.addSection(ReservationFolioFragment.ReservationSection(reservationLoadResult))
                // Only prefill the guest email when the result is delivered for the first time
                if (result != null) {
                    fragment.requireView().findViewById<TextInputLayout>(R.id.folioEmailInput).editText?.setText(
                        reservationLoadResult.guestEmail
                    )
                }
            }
            // Shadows the outer folioLoadResult; from here on it means only the folio part.
            val folioLoadResult = folioLoadResult?.folio
            if (folioLoadResult != null) {
                folioLoadResult.let {
                    it.sections.forEach {
                        // One adapter section per folio section, headed by its date formatted with
                        // fragment.dateFormat.
                        fragment.folioAdapter.addSection(
                            ReservationFolioFragment.FolioSection(
                                it.billItems,
                                fragment.dateFormat.format(it.date)
                            )
                        )
                    }
                }
                fragment.requireView().findViewById<TextViewPlus>(R.id.folioTotalChargesValue)
                    .text =
                    SpannableString(folioLoadResult.currentBalance.format()).apply {
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
            }
            val folioLoadError = result?.error
            // Errors are logged and shown only once; on redelivery the layout still reflects the
            // error.
            if (state.folioLoadResult?.peekContent()?.error != null) {
                fragment.setBottomKeyPanelEnabled(false)
                if (folioLoadError != null) {
                    fragment.logger.error("Failed to load folio", folioLoadError)
                    // A cause of UnknownHostException shows the connectivity description; any
                    // other error shows its own localized message.
                    fragment.showSnackbar(if (folioLoadError.cause is UnknownHostException)
                        getIceDescription(
                            fragment.context,
                            "folioCheckOutConnectivityErrorMessage"
                        ) else folioLoadError.localizedMessage)
                }
                // On error, the empty frame appears only when no section was added, e.g. with
                // neither a reservation nor a folio; otherwise the partial data stays visible.
                fragment.requireView().findViewById<View>(R.id.emptyFrame).visibility =
                    if (fragment.folioAdapter.sectionCount == 0) View.VISIBLE else View.GONE
                // The panel is visible exactly when the empty frame is hidden, though it stays
                // disabled on error.
                fragment.requireView().findViewById<ConstraintLayout>(R.id.bottomButtonKeyPanel).visibility = if (fragment.requireView().findViewById<View>(R.id.emptyFrame).visibility == View.GONE) View.VISIBLE else View.GONE
            } else {
                // The success path undoes any earlier error layout.
                fragment.setBottomKeyPanelEnabled(true)
                fragment.requireView().findViewById<View>(R.id.emptyFrame).visibility = View.GONE
                fragment.requireView().findViewById<ConstraintLayout>(R.id.bottomButtonKeyPanel).visibility = View.VISIBLE
            }
        }

        // Evaluated on every update, apart from the folio branch and even while the folio is
        // loading.
        val emailFolioResult = state.emailFolioResult?.peekContent()
        if (emailFolioResult != null) {
            // The progress bar takes the action button's place while the email request runs.
            if (emailFolioResult.isLoading) {
                fragment.requireView().findViewById<ProgressBar>(R.id.actionProgressBar).visibility = View.VISIBLE
                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).visibility = View.GONE
            } else {
                fragment.requireView().findViewById<ProgressBar>(R.id.actionProgressBar).visibility = View.GONE
                fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).visibility = View.VISIBLE
                // Consumed only after loading ends, so a finished result triggers the dialog or
                // the checkout once.
                val res = state.emailFolioResult?.contentIfNotHandled
                if (res?.error != null) {
                    fragment.logger.error("Failed to email folio", res.error)
                    // The dialog offers checkout anyway, or a reload as a retry.
                    fragment.showEmailFolioError(EmailFolioErrorCheckoutAction(this), EmailFolioErrorReloadAction(this))
                } else if (res != null) {
                    // A successful email goes straight to requesting checkout.
                    fragment.listener.requestCheckout()
                }
            }
        } else {
            // With no email state, the action button is shown and the progress bar is left as it
            // is.
            fragment.requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).visibility = View.VISIBLE
        }
    }
}
