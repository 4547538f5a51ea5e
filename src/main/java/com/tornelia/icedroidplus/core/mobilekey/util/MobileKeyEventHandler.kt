/*
 * A global hook point that can be replaced. Screens fetch getInstance and call a hook on it, and
 * whichever subclass was last passed to setInstance receives the call. A subclass overrides only
 * the hooks it needs.
 */
package com.tornelia.icedroidplus.core.mobilekey.util

import android.app.Activity

/**
 * Hooks the mobile-key screens call on what the guest does (for analytics). Every hook does
 * nothing here; the app sets the handler it wants with [setInstance].
 */
abstract class MobileKeyEventHandler {
    open fun onCreateAccount() {}
    open fun onImportReservation() {}
    open fun onReservationImported() {}
    open fun onRequestCheckIn() {}
    /**
     * The seconds arguments carry a duration from the caller; the base class ignores them, like
     * every argument.
     */
    open fun onCheckInTime(seconds: Int) {}
    open fun onSuccessfulCheckIn() {}
    open fun onCheckOutTime(seconds: Int) {}
    open fun onSuccessfulCheckOut() {}
    open fun onKeyCreationTime(seconds: Int) {}
    open fun onKeyCreated() {}
    open fun onKeyUse() {}
    open fun onFloatingKeyCreated() {}
    open fun onFloatingKeyTapped() {}
    open fun onValidatePhoneNumber() {}

    /**
     * Screen hooks receive the activity showing that screen.
     */
    open fun onLoginScreen(activity: Activity) {}
    open fun onRegistrationScreen(activity: Activity) {}
    open fun onReservationListScreen(activity: Activity) {}
    open fun onReservationDetailsScreen(activity: Activity) {}
    open fun onReservationFolioScreen(activity: Activity) {}
    open fun onExpeditedCheckInScreen(activity: Activity) {}
    open fun onReservationManualImportLandingScreen(activity: Activity) {}
    open fun onReservationManualImportByCodeScreen(activity: Activity) {}
    open fun onReservationManualImportValidatePhoneScreen(activity: Activity) {}
    open fun onReservationManualImportByPhoneScreen(activity: Activity) {}
    open fun onCreditCardScreen(activity: Activity) {}

    companion object {
        /**
         * Starts as an anonymous subclass that overrides nothing, so getInstance never returns
         * null and every hook does nothing until setInstance is called.
         */
        private var instance: MobileKeyEventHandler = object : MobileKeyEventHandler() {}

        @JvmStatic
        fun getInstance(): MobileKeyEventHandler = instance

        @JvmStatic
        fun setInstance(handler: MobileKeyEventHandler) {
            instance = handler
        }
    }
}
