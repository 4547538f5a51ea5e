/*
 * Shows the mobile-key screens in one fragment container, switching them as states arrive from the
 * view model. Each state is rendered once and does one of three things: it replaces the whole
 * screen history, stacks a screen that Back can leave, or starts the key activity. Listener calls
 * from the screens go to the view model or to MobileKeyEventHandler, or stack error and info
 * screens directly.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivityViewModel.MobileKeyActivityState
import com.tornelia.icedroidplus.core.mobilekey.creation.AccountWebViewFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.CreditCardFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationDetailsFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationFolioFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.MobileKeyLandingFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationListFragment
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportControllerFragmentListener
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportLandingFragment
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import java.io.IOException

/**
 * Hosts the mobile key's screens: landing, account creation and login, the reservation list, the
 * reservation import and the info screens. The view model decides which one shows; the screens
 * report back through the listeners implemented here.
 */
class MobileKeyFlowActivity : AppCompatActivity(),
    MobileKeyLandingFragment.MobileKeyLandingFragmentListener,
    AccountWebViewFragment.AccountWebViewFragmentListener,
    ReservationListFragment.ReservationListFragmentListener,
    ReservationImportControllerFragmentListener,
    MobileKeyInfoScreen.MobileKeyInfoScreenListener,
    ReservationDetailsFragment.ReservationDetailsFragmentListener,
    ReservationFolioFragment.ReservationFolioFragmentListener {

    /**
     * Created on first use in onCreate. ViewModelProvider hands back the same instance after a
     * configuration change, so the flow's state survives rotation.
     */
    private val viewModel: MobileKeyFlowActivityViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // Whatever class is asked for, this factory builds the flow view model; the
                // unchecked cast matches the single get call below.
                @Suppress("UNCHECKED_CAST")
                return MobileKeyFlowActivityViewModel(
                    application,
                    IceApp.get(application).iceAllatroGlue.mobileKeyStatePersister
                ) as T
            }
        }).get(MobileKeyFlowActivityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_key_flow)
        // With this activity as owner, states arrive only while it is at least started. A state is
        // rendered only when contentIfNotHandled gives it, so an event that was already handled is
        // skipped.
        viewModel.state.observe(this, Observer { event ->
            event?.contentIfNotHandled?.let { render(it) }
        })
        // Only on a fresh start: after recreation the fragment manager restores the shown screens
        // on its own.
        if (savedInstanceState == null) {
            showScreen(MobileKeyEmptyLoadingScreen(), MobileKeyEmptyLoadingScreen.TAG)
            viewModel.startFlow()
        }
    }

    /**
     * Flow-level screens go through showScreen, which clears the history. Import and reservation
     * details go through pushScreen, so Back returns to the screen beneath them. Key scanning
     * opens DigitalKeyActivity on top instead of a fragment.
     */
    private fun render(state: MobileKeyActivityState) {
        when (state) {
            MobileKeyActivityState.LandingScreen -> showScreen(MobileKeyLandingFragment(), TAG_LANDING)
            MobileKeyActivityState.AuthScreen -> showScreen(AccountWebViewFragment.buildFragmentForRegistration(), TAG_ACCOUNT)
            MobileKeyActivityState.LoginScreen -> showScreen(AccountWebViewFragment.buildFragmentForLogin(), TAG_ACCOUNT)
            MobileKeyActivityState.ReservationSelectScreen -> showScreen(ReservationListFragment(), TAG_RESERVATIONS)
            MobileKeyActivityState.ReservationManualImportScreen -> pushScreen(ReservationImportLandingFragment(), TAG_IMPORT)
            is MobileKeyActivityState.ReservationDetailsScreen ->
                pushScreen(ReservationDetailsFragment.createForReservationWithId(state.reservationId), ReservationDetailsFragment.FRAGMENT_TAG)
            is MobileKeyActivityState.KeyScanningScreen ->
                startActivity(DigitalKeyActivity.startActivityIntent(this, state.reservationId, state.isAssaAbloy, state.roomNumber))
        }
    }

    /** Shows a screen of the flow in place of everything shown so far. */
    private fun showScreen(fragment: Fragment, tag: String) {
        // Pops every back-stack entry, the first included, and does it before the replacement is
        // committed. No stacked details, import or info screen outlives a flow step, and Back then
        // leaves the activity.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment, tag)
            .commit()
    }

    /** Shows a screen above the current one, so Back returns to it. */
    private fun pushScreen(fragment: Fragment, tag: String) {
        // addToBackStack records the replacement, so Back or popBackStack undoes it and brings
        // back the fragment that was in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    // Landing

    override fun startKeyCreationButtonClicked() {
        MobileKeyEventHandler.getInstance().onCreateAccount()
        viewModel.keyCreationAccepted()
    }

    // Account web view

    override fun onAuthSuccess() {
        viewModel.authCompleted()
    }

    override fun onAccountCreated() {
        viewModel.registrationCompleted()
    }

    override fun onRegistrationPageLoadStarted() = Unit

    override fun onLoginPageLoadStarted() = Unit

    // Reservation list

    override fun onReservationSelected(reservationId: String) {
        viewModel.onReservationSelected(reservationId)
    }

    override fun onImportReservationSelected() {
        viewModel.reservationManualImportSelected()
    }

    override fun onLogoutSelected() {
        // Success needs no action here; a failure is only logged through the glue's logger.
        viewModel.logout(object : AuthenticatedUserActivity.LogoutListener {
            override fun onSuccess() = Unit

            override fun onFailure(throwable: Throwable) {
                IceApp.get(this@MobileKeyFlowActivity).iceAllatroGlue.logger.error("Logout failed", throwable)
            }
        })
    }

    // Reservation import

    override fun foundUpcomingReservation() {
        // Both import outcomes are reported to MobileKeyEventHandler. An upcoming reservation goes
        // back to the view model's flow, and an active one is opened as if the guest had picked it
        // from the list.
        MobileKeyEventHandler.getInstance().onReservationImported()
        viewModel.thereIsUpcomingReservation()
    }

    override fun foundActiveReservation(reservationId: String) {
        MobileKeyEventHandler.getInstance().onReservationImported()
        viewModel.onReservationSelected(reservationId)
    }

    override fun reservationImportFailed(error: Throwable) {
        // I/O failures, which include lost connections, get the no-connection screen, and any
        // other error gets the import error screen. Both are stacked, so dismissing one returns to
        // the screen below.
        val screen = if (error is IOException) {
            MobileKeyInfoScreen.createNoInternetConnectionFragment()
        } else {
            MobileKeyInfoScreen.createReservationImportErrorFragment()
        }
        pushScreen(screen, MobileKeyInfoScreen.TAG)
    }

    override fun showSnackbar(text: String, backgroundColorRes: Int, textColorRes: Int) {
        val snackbar = Snackbar.make(findViewById(R.id.fragmentContainer), text, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, backgroundColorRes))
        // The text view is found by the Material library's snackbar_text id; if it is missing, the
        // ?. call leaves the text color unchanged.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            ?.setTextColor(ContextCompat.getColor(this, textColorRes))
        snackbar.show()
    }

    // Reservation details

    override fun showReservationFolio(reservationId: String) =
        pushScreen(ReservationFolioFragment.createForReservationWithId(reservationId), ReservationFolioFragment.FRAGMENT_TAG)

    /**
     * The folio and the card form are stacked above the details screen, so Back returns to the
     * details.
     */
    override fun showCreditCardForm(reservationId: String) =
        pushScreen(CreditCardFragment.createForReservationWithId(reservationId), CreditCardFragment.FRAGMENT_TAG)

    // Confirmed on the folio: back to the details, which check out.
    override fun requestCheckout() {
        // The immediate pop has finished before the lookup runs, so the details fragment is the
        // one shown when it is asked to check out. If none is found, the cast gives null and no
        // checkout is requested.
        supportFragmentManager.popBackStackImmediate()
        (supportFragmentManager.findFragmentByTag(ReservationDetailsFragment.FRAGMENT_TAG) as? ReservationDetailsFragment)?.requestCheckout()
    }

    override fun keyWasCreated(reservationId: String, isAssaAbloy: Boolean, roomNumber: String) {
        // The id goes to the view model; render starts DigitalKeyActivity whenever a
        // KeyScanningScreen state arrives.
        viewModel.keyWasCreated(reservationId)
    }

    override fun keyCreationError() {
        // Error outcomes of the details screen are stacked as info screens above it, so dismissing
        // one returns to the details.
        pushScreen(MobileKeyInfoScreen.createKeyNoLongerAvailableFragment(), MobileKeyInfoScreen.TAG)
    }

    override fun reservationCheckedOutError() {
        pushScreen(MobileKeyInfoScreen.createReservationIsCheckedOutFragment(), MobileKeyInfoScreen.TAG)
    }

    // Info screens

    override fun infoScreenOnDismiss(screenType: MobileKeyInfoScreen.MobileKeyInfoScreenType) {
        // Every info screen, whatever its type, is dismissed by popping the top entry. The pop is
        // queued rather than run immediately.
        supportFragmentManager.popBackStack()
    }

    companion object {
        private const val TAG_LANDING = "MobileKeyLandingFragment"
        private const val TAG_ACCOUNT = "AccountWebViewFragment"
        private const val TAG_RESERVATIONS = "ReservationListFragment"
        private const val TAG_IMPORT = "ReservationImportLandingFragment"

        @JvmStatic
        fun startMobileKeyFlowActivity(context: Context) {
            val intent = Intent(context, MobileKeyFlowActivity::class.java)
            // Starting an activity from a context that is not an Activity, such as the application
            // or a service, needs FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the new screen
            // in its own task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
