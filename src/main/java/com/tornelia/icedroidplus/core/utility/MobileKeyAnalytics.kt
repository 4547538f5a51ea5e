/*
 * Turns the mobile key flow callbacks from MobileKeyEventHandler into analytics events, all logged
 * through one FirebaseAnalytics instance taken from the given context. The events come in three
 * shapes. Plain named events carry a null bundle. Timing events carry a seconds count widened to
 * Long under VALUE, with CONTENT_TYPE set to "seconds". Screen views use the standard SCREEN_VIEW
 * event with a fixed screen label and the simple class name of the calling activity. The class
 * holds no state besides the analytics instance, so each callback logs on its own and the caller
 * decides the order of events.
 */
package com.tornelia.icedroidplus.core.utility

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler

/**
 * Every override logs one event and returns, and none of them calls super.
 */
class MobileKeyAnalytics(context: Context): MobileKeyEventHandler() {
    /**
     * The context is only used here to obtain the analytics instance; it is not stored as a
     * property.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    override fun onCreateAccount() {
        // A null bundle logs the event with no custom parameters, and every other parameterless
        // callback below does the same.
        firebaseAnalytics.logEvent("mobile_key_guest_create_account", null)
    }

    override fun onImportReservation() {
        firebaseAnalytics.logEvent("mobile_key_guest_import_reservation", null)
    }

    override fun onReservationImported() {
        firebaseAnalytics.logEvent("mobile_key_guest_reservation_imported", null)
    }

    override fun onRequestCheckIn() {
        firebaseAnalytics.logEvent("mobile_key_guest_request_check_in", null)
    }

    /**
     * For seconds = 95 the bundle holds VALUE = 95L and CONTENT_TYPE = "seconds"; the Int is
     * widened because VALUE is written with putLong, and zero or negative counts pass through
     * unchanged.
     */
    override fun onCheckInTime(seconds: Int) {
        firebaseAnalytics.logEvent("mobile_key_time_check_in",  Bundle().apply {
            putLong(FirebaseAnalytics.Param.VALUE, seconds.toLong())
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "seconds")
        })
    }

    override fun onSuccessfulCheckIn() {
        firebaseAnalytics.logEvent("mobile_key_successful_check_in", null)
    }

    /**
     * This uses the same bundle layout as the check-in timing, so the timing events differ only by
     * event name.
     */
    override fun onCheckOutTime(seconds: Int) {
        firebaseAnalytics.logEvent("mobile_key_time_check_out",  Bundle().apply {
            putLong(FirebaseAnalytics.Param.VALUE, seconds.toLong())
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "seconds")
        })
    }

    override fun onSuccessfulCheckOut() {
        firebaseAnalytics.logEvent("mobile_key_successful_check_out", null)
    }

    /**
     * This is a third timing event with the same VALUE and CONTENT_TYPE layout as the check-in and
     * check-out timings.
     */
    override fun onKeyCreationTime(seconds: Int) {
        firebaseAnalytics.logEvent("mobile_key_time_key_creation",  Bundle().apply {
            putLong(FirebaseAnalytics.Param.VALUE, seconds.toLong())
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "seconds")
        })
    }


    override fun onKeyCreated() {
        firebaseAnalytics.logEvent("mobile_key_key_created", null)
    }

    override fun onKeyUse() {
        firebaseAnalytics.logEvent("mobile_key_key_use", null)
    }

    override fun onFloatingKeyCreated() {
        firebaseAnalytics.logEvent("mobile_key_floating_button_created", null)
    }

    override fun onFloatingKeyTapped() {
        firebaseAnalytics.logEvent("mobile_key_floating_button_tapped", null)
    }

    /**
     * The ktx builder lambda assembles the parameter bundle. SCREEN_NAME is a fixed label, while
     * SCREEN_CLASS comes from the runtime class of the passed activity, so an activity of class
     * LoginActivity reports SCREEN_CLASS "LoginActivity".
     */
    override fun onLoginScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "LoginScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onRegistrationScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "RegistrationScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onReservationListScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            // The recorded label is ReservationSelectScreen rather than one derived from the
            // method name, so reports must look for that exact string.
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ReservationSelectScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onReservationDetailsScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ReservationDetailsScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onReservationFolioScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ReservationFolioScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onExpeditedCheckInScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ExpeditedCheckInScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onReservationManualImportLandingScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ReservationManualImportLandingScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onReservationManualImportByCodeScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ReservationManualImporByCodetScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onReservationManualImportValidatePhoneScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ReservationManualImporValidatePhoneScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    override fun onReservationManualImportByPhoneScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "ReservationManualImportByPhoneScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }

    /**
     * This logs a button-tap event rather than a screen view, even though it sits among the screen
     * callbacks.
     */
    override fun onValidatePhoneNumber() {
        firebaseAnalytics.logEvent("mobile_key_validate_phone_button_tapped", null)
    }

    override fun onCreditCardScreen(activity: Activity) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "CreditCardScreen")
            param(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
        }
    }
}
