/*
 * Shows one mobile-key reservation, picked by the id in the fragment arguments, and lets the guest
 * request check-in, create and open a key, and check out. The fragment keeps little state of its
 * own: reservation data, the expedited check-in time and flags such as isDueIn live in the view
 * model and are read back through delegating properties. Once onViewCreated has shown a progress
 * state, it renders the known reservation or asks the view model for the cached one, then
 * registers a ReservationDetailsScreenStateObserver on the view model's screenState. The internal
 * setup methods and ButtonPlus extensions reconfigure the panels and the action button, while
 * navigation, results and snackbars go out through ReservationDetailsFragmentListener, which the
 * host activity must implement. On each resume the reservation comes from the network after a stop
 * and from the cache otherwise.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.RelativeSizeSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.timepicker.TimeFormat
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.ButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager
import com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlowActivity
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState
import com.tornelia.icedroidplus.core.mobilekey.persistence.IdVerificationState
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.countNightsUntil
import com.tornelia.icedroidplus.core.mobilekey.util.parseHotelTimeZone
import com.tornelia.icedroidplus.core.mobilekey.util.printPeriodStringTo
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import org.joda.time.DateTime

/**
 * The layout is passed to the Fragment constructor, so the view is inflated without an
 * onCreateView override and every findViewById goes through requireView().
 */
internal class ReservationDetailsFragment : Fragment(R.layout.fragment_reservation_details) {

    companion object {
        const val FRAGMENT_TAG = "RESERVATION_DETAILS_FRAGMENT_TAG"
        /**
         * Key under which the reservation id travels in the arguments bundle; onCreate throws if
         * the value is absent.
         */
        private const val ARGS_RESERVATION_ID = "ARGS_RESERVATION_ID"

        /**
         * Puts the id in the arguments bundle rather than in a field, because the framework
         * restores arguments when it recreates the fragment, so reservationId can always be read
         * back in onCreate.
         */
        fun createForReservationWithId(reservationId: String): ReservationDetailsFragment {
            return ReservationDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_RESERVATION_ID, reservationId)
                }
            }
        }
    }

    /**
     * Callbacks the fragment sends to its host; onAttach refuses any context that does not
     * implement this interface.
     */
    interface ReservationDetailsFragmentListener {
        fun showReservationFolio(reservationId: String)

        fun showCreditCardForm(reservationId: String)

        fun keyWasCreated(reservationId: String, isAssaAbloy: Boolean, roomNumber: String)

        fun keyCreationError()

        fun reservationCheckedOutError()

        fun showSnackbar(text: String, backgroundColorRes: Int, textColorRes: Int)
    }

    /**
     * Built on first access by ReservationViewModelInitializer; every reservation read and request
     * below goes through this instance.
     */
    internal val viewModel by lazy(ReservationViewModelInitializer(this))
    /**
     * Lazy because requireContext() throws before the fragment is attached; the first use happens
     * in onViewCreated, after onAttach.
     */
    private val theme by lazy { IceThemeUtils(requireContext()) }
    /**
     * Chooses the reload source in onResume: true means fetch from the network, false means read
     * the cache. It starts true, is set true again in onStop and is cleared by onResume and
     * requestCheckout.
     */
    private var requestUpdateReservation = true

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment reaches the started state; it is launched from
     * startIdVerificationFlowActivity.
     */
    private val idVerificationLauncher =
        registerForActivityResult(IdVerificationFlowActivity.IdVerificationFlowContract()) { verified ->
            if (verified) {
                // Refresh the reservation after a completed verification flow
                viewModel.getReservationFromNetwork(reservationId)
            }
        }

    /**
     * Shared by checkInTimeLabel and checkInTimeView; it opens a Material time picker set to the
     * current expedited check-in window and 12- or 24-hour mode following the device setting.
     */
    @VisibleForTesting
    internal val timeFiledClickListener = View.OnClickListener {

        // Set up the time picker with the current check-in window time
        val timePicker = com.google.android.material.timepicker.MaterialTimePicker.Builder()
            .setTimeFormat(
                if (DateFormat.is24HourFormat(it.context)) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H
            )
            .setHour(expeditedCheckInWindow.hourOfDay)
            .setMinute(expeditedCheckInWindow.minuteOfHour)
            .setPositiveButtonText(
                IceDescriptions.get(
                    it.context,
                    "mobileKeys",
                    "okLabel"
                )
            )
            .setNegativeButtonText(
                IceDescriptions.get(
                    it.context,
                    "application",
                    "cancelTitle"
                )
            )
            .build()
        // On confirm the picked hour and minute are applied to the hotel check-in date, or to
        // IceCalendarManager.getTrimmedInstance() when that date is unknown.
        timePicker.addOnPositiveButtonClickListener { _ ->
            // - apply changes and update UI
            expeditedCheckInWindow = hotelCheckInDateTime?.let { checkInDateTime ->
                checkInDateTime.withHourOfDay(timePicker.hour)
                    .withMinuteOfHour(timePicker.minute)
                    .let {
                        // Moves a time earlier than the check-in moment to the next day. Example:
                        // check-in at 15:00 on day D and a picked 10:00 gives D 10:00, which is
                        // before 15:00, so the window becomes D+1 10:00, while a picked 18:00
                        // stays on D.
                        if (it.isBefore(checkInDateTime)) it.plusDays(
                            1
                        ) else it
                    }
            } ?: IceCalendarManager.getTrimmedInstance().withHourOfDay(timePicker.hour)
                .withMinuteOfHour(timePicker.minute)

            // Clamps the new window to no earlier than check-in and now, writes it back and
            // refreshes the displayed time.
            updateExpeditedCheckInDateTimeView()
        }

        // Show dialog
        val fragmentManager = (it.context as? FragmentActivity)?.supportFragmentManager
        // The picker is only shown when the view's context is a FragmentActivity whose fragment
        // manager is still alive; otherwise the tap does nothing.
        if (fragmentManager != null && !fragmentManager.isDestroyed) {
            timePicker.show(fragmentManager, "DialogFragment")
        }
    }

    /**
     * Dismissed in onDestroyView if one is set.
     */
    @VisibleForTesting
    internal var popupWindow: PopupWindow? = null

    /**
     * Set in onAttach from the host context; reading it before attach throws because it is
     * lateinit.
     */
    @VisibleForTesting
    internal lateinit var listener: ReservationDetailsFragmentListener

    /**
     * Taken from the app's IceApp glue object in onCreate.
     */
    @VisibleForTesting
    internal lateinit var logger: Logger

    /**
     * Read from the arguments in onCreate, so it is set before any view or lifecycle callback that
     * uses it.
     */
    @VisibleForTesting
    internal lateinit var reservationId: String

    /**
     * These properties hold no value in the fragment; each read or write goes to the view model.
     */
    @VisibleForTesting
    internal val isDueIn: Boolean
        get() = viewModel.isDueIn

    /**
     * Writes go straight to the view model, so the time picker, updateExpeditedCheckInDateTimeView
     * and the view model all see the same value.
     */
    @VisibleForTesting
    internal var expeditedCheckInWindow: DateTime
        get() = viewModel.expeditedCheckInWindow
        set(value) {
            viewModel.expeditedCheckInWindow = value
        }

    @VisibleForTesting
    internal val isExpeditedCheckInAllowedNow: Boolean
        get() = viewModel.isExpeditedCheckInAllowedNow

    @VisibleForTesting
    internal val hotelCheckInDateTime: DateTime?
        get() = viewModel.hotelCheckInDateTime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing id is a programming error, so creation fails at once instead of showing an
        // empty screen.
        reservationId = arguments?.getString(ARGS_RESERVATION_ID)
            ?: throw IllegalStateException("Can't show reservation details without reservation id")

        IceApp.get(requireContext()).iceAllatroGlue.logger.also {
            logger = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Themes the bottom action button with the active rounded background; the progress bar
        // that replaces it gets the same background further down.
        requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn)
            .background = theme.rectRoundCornerActiveColor(context)

        // Opens the credit card form; setupCreditCardPanel disables this panel for some states,
        // and a disabled view does not deliver clicks to this listener.
        requireView().findViewById<LinearLayout>(R.id.creditCardPanel).setOnClickListener {
            listener.showCreditCardForm(reservationId)
        }

        requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).also {
            // The movement method makes the URLSpan added in configureTermsOfStayCheckbox
            // clickable, while a tap elsewhere on the label toggles the checkbox.
            it.movementMethod = CustomLinkMovementMethod(view.context)
        }.setOnClickListener {
            // The checkbox is toggled only when enabled, which configureTermsOfStayCheckbox allows
            // only when terms of stay are required.
            requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).let {
                if (it.isEnabled) {
                    it.toggle()
                }
            }
        }

        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).setOnClickListener {
            listener.showReservationFolio(reservationId)
        }

        // Gives the checkout button a transparent rounded background with a 1 dp outline in the
        // active text color; the cast assumes rectRoundCornerTrans returns a GradientDrawable.
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).also {
            it.background = theme.rectRoundCornerTrans(context).apply {
                (this as GradientDrawable).setStroke(
                    IceThemeUtils.dpToPx(context, 1), theme.activeTextColor
                )
            }
        }

        requireView().findViewById<ProgressBar>(R.id.actionProgressBar)
            .background = theme.rectRoundCornerActiveColor(context)

        requireView().findViewById<TextViewPlus>(R.id.checkInTimeLabel)
            .setOnClickListener(timeFiledClickListener)

        requireView().findViewById<TextViewPlus>(R.id.checkInTimeView)
            .setOnClickListener(timeFiledClickListener)

        // Closes the keyboard when the notes field loses focus.
        requireView().findViewById<EditTextPlus>(R.id.notesView)
            .setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    hideNotesSoftInput()
                }
            }

        // All ten separators take the theme's separator color; separators 6 to 9 are also shown or
        // hidden together with the panels they divide.
        listOf<View>(
            requireView().findViewById(R.id.separator0),
            requireView().findViewById(R.id.separator1),
            requireView().findViewById(R.id.separator2),
            requireView().findViewById(R.id.separator3),
            requireView().findViewById(R.id.separator4),
            requireView().findViewById(R.id.separator5),
            requireView().findViewById(R.id.separator6),
            requireView().findViewById(R.id.separator7),
            requireView().findViewById(R.id.separator8),
            requireView().findViewById(R.id.separator9)
        ).forEach {
            it.setBackgroundColor(theme.separatorBgColor)
        }

        // Order matters: labels are filled first, then every check-in panel is hidden and the
        // progress bar shown, so nothing stale is visible before reservation data arrives.
        setIceDescriptions()

        hideAllCheckInPanels()
        showActionProgress()

        // A reservation already held by the view model, for example after the view was recreated,
        // is rendered at once; otherwise only a cache load is requested here.
        viewModel.getReservationState().value.also { reservation ->
            // Show the known reservation, otherwise load it from the cache
            if (reservation == null) {
                viewModel.getReservationFromCache(reservationId)
            } else {
                updateReservationDetails(reservation)
            }
        }

        // Tied to viewLifecycleOwner so the observer stops when the view is destroyed and a new
        // one is added for each new view.
        viewModel.screenState.observe(
            viewLifecycleOwner,
            ReservationDetailsScreenStateObserver(this)
        )
    }

    @VisibleForTesting
    internal fun hideNotesSoftInput() {
        // The IME is asked to hide using the field's window token; a missing InputMethodManager is
        // skipped.
        requireView().findViewById<EditTextPlus>(R.id.notesView)?.let { view ->
            val imm = ContextCompat.getSystemService(
                view.context,
                InputMethodManager::class.java
            )
            imm?.hideSoftInputFromWindow(view.applicationWindowToken, 0)
        }
    }

    /**
     * Fills static labels from the description tables; most use getIceDescription, while the
     * credit-card and ID-verification labels read their own sections through IceDescriptions.get.
     */
    private fun setIceDescriptions() {
        requireView().findViewById<TextViewPlus>(R.id.reservationStatusLabel).let {
            it.text = getIceDescription(context, "stayLabel")
        }
        requireView().findViewById<TextViewPlus>(R.id.roomNumberLabel).let {
            it.text = getIceDescription(context, "roomLabel")
        }
        requireView().findViewById<TextViewPlus>(R.id.guestNameLabel).let {
            it.text = getIceDescription(context, "guestLabel")
        }
        requireView().findViewById<TextViewPlus>(R.id.stayDurationLabel).let {
            it.text = getIceDescription(context, "nightLabel")
        }
        requireView().findViewById<TextViewPlus>(R.id.notesLabel).let {
            it.text = getIceDescription(context, "expeditedCheckInNotes")
        }
        requireView().findViewById<EditTextPlus>(R.id.notesView).let { tv ->
            tv.hint = getIceDescription(
                context,
                "expeditedCheckInNotesHint"
            ).let {
                // RelativeSizeSpan(.8f) draws the hint at 80 percent of the field's text size over
                // the whole string.
                val spannedText = SpannableString(it)
                // Render the hint slightly smaller than the input text
                if (spannedText.isNotEmpty()) {
                    spannedText.setSpan(
                        RelativeSizeSpan(.8f),
                        0,
                        spannedText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                spannedText
            }
        }
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeLabel).let {
            it.text = getIceDescription(context, "expeditedCheckInTime")
        }
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).let {
            it.text = getIceDescription(context, "reviewFolioActionButton")
        }
        requireView().findViewById<TextViewPlus>(R.id.creditCardPrerequisiteLabel).let {
            it.text = IceDescriptions.get(
                requireContext(),
                "creditCardInput",
                "creditCardRequirementLabel"
            )
        }
        requireView().findViewById<TextViewPlus>(R.id.idVerificationPrerequisiteLabel).let {
            it.text = IceDescriptions.get(
                context,
                "idVerification",
                "idVerificationRequiredLabel"
            )
        }
        requireView().findViewById<TextViewPlus>(R.id.expeditedCheckInPrerequisites).let {
            it.text = getIceDescription(context, "checkInRequirements")
        }
    }

    /**
     * Clearing the flag makes the next onResume read the cache instead of the network, and the
     * start time is recorded on the view model just before the checkout request.
     */
    fun requestCheckout() {
        requestUpdateReservation = false
        viewModel.setStartTime(DateTime.now())
        viewModel.requestMobileCheckOut(reservationId)
    }

    /**
     * Resets the screen to a state with no check-in input: the expedited fields, prerequisite
     * header, credit card and ID panels are hidden, and the terms checkbox is disabled and hidden.
     */
    @VisibleForTesting
    internal fun hideAllCheckInPanels() {
        setExpeditedCheckInFieldsVisibility(isVisible = false)
        setCheckinPrerequesitesPanelVisibility(isVisible = false)
        setCreditCardPanelVisibility(isVisible = false)
        setIdVerificationPanelVisibility(isVisible = false)

        configureTermsOfStayCheckbox(false)
    }

    /**
     * Shows the prerequisites header when the guest can check in and a card is needed, or when ID
     * verification is needed now. Example: canCheckIn true and NotRequired card with no ID
     * requirement gives a hidden header.
     */
    @VisibleForTesting
    internal fun setupPrerequesitesHeader(reservation: Reservation) {
        setCheckinPrerequesitesPanelVisibility(
            isVisible = (reservation.canCheckIn && reservation.creditCardState != CreditCardState.NotRequired) ||
                    reservation.isIdVerificationRequiredNow()
        )
    }

    private fun setCheckinPrerequesitesPanelVisibility(isVisible: Boolean) {
        requireView().findViewById<TextViewPlus>(R.id.expeditedCheckInPrerequisites).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the check-in time row, the notes field and label, and separators 6 and 7
     * together; it also rebuilds the notice header, which stays visible for due-in reservations
     * even when the fields are hidden.
     */
    @VisibleForTesting
    internal fun setExpeditedCheckInFieldsVisibility(isVisible: Boolean) {
        // Configure notice header visibility and type
        configureReservationDetailsNoticeHeader(isDueIn, isVisible)

        requireView().findViewById<TextViewPlus>(R.id.checkInTimeLabel).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeView).visibility =
            if (isVisible) View.VISIBLE else View.GONE

        requireView().findViewById<EditTextPlus>(R.id.notesView).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<TextViewPlus>(R.id.notesLabel).visibility =
            if (isVisible) View.VISIBLE else View.GONE

        requireView().findViewById<View>(R.id.separator6).visibility =
            if (isVisible) View.VISIBLE else View.GONE

        requireView().findViewById<View>(R.id.separator7).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The header shows when the reservation is due in or expedited check-in fields are shown; the
     * expedited texts win when both apply, and a header whose title and description are both blank
     * is hidden again at the end.
     */
    private fun configureReservationDetailsNoticeHeader(
        isDueIn: Boolean,
        isExpeditedCheckIn: Boolean
    ) {
        // Setup Notice header Visibility
        requireView().findViewById<LinearLayout>(R.id.reservationDetailsNoticeHeader).visibility =
            if (isDueIn || isExpeditedCheckIn) View.VISIBLE else View.GONE

        // Configure content depending of the reservation type
        if (isExpeditedCheckIn) {
            requireView().findViewById<TextViewPlus>(R.id.reservationDetailsNoticeTitle).text =
                getIceDescription(context, "expeditedCheckInNoticeTitle")

            requireView().findViewById<TextViewPlus>(R.id.reservationDetailsNoticeDescription).text =
                getIceDescription(context, "expeditedCheckInNoticeDescription")
        } else if (isDueIn) {
            // Due-In reservation
            requireView().findViewById<TextViewPlus>(R.id.reservationDetailsNoticeTitle).text =
                getIceDescription(context, "dueInIntroTitle")

            // The text is built in a StringBuilder so the bracketed placeholder can be swapped for
            // the reservation's external id, or for an empty string when no reservation is loaded
            // yet.
            requireView().findViewById<TextViewPlus>(R.id.reservationDetailsNoticeDescription).also {
                // Parse text in 'dueInIntroText'
                // and replace in it the sequence between '[' and ']'  with ExternalId of this reservation
                it.text = StringBuilder(
                    getIceDescription(context, "dueInIntroText")
                ).also { text ->
                    val start = text.indexOf('[', startIndex = 0)
                    // The search for ']' starts after '['. Example: "Ref [x] ok" gives start 4 and
                    // end 6, and replacing 4 until 7 with "ABC" yields "Ref ABC ok". With no '['
                    // the start is -1 and nothing is replaced.
                    val end = text.indexOf(']', startIndex = start + 1)
                    if (start >= 0 && start < end) {
                        text.replace(
                            start,
                            end + 1,
                            viewModel.getReservationState().value?.externalId ?: ""
                        )
                    }
                }
            }
        }

        // Handle the case when Title and Message Description are empty
        if (requireView().findViewById<TextViewPlus>(R.id.reservationDetailsNoticeTitle).text.isNullOrBlank()) {
            // Both texts must be blank to hide the header; a blank title with a description still
            // shows it.
            if (requireView().findViewById<TextViewPlus>(R.id.reservationDetailsNoticeDescription).text.isNullOrBlank()) {
                // Hide entire Notice panel
                requireView().findViewById<LinearLayout>(R.id.reservationDetailsNoticeHeader).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Shows the ID verification panel only when verification is needed now, colors its state text
     * and enables it only while verification can still be done.
     */
    internal fun setupIdVerificationPanel(reservation: Reservation) {

        // Setup visibility
        setIdVerificationPanelVisibility(isVisible = reservation.isIdVerificationRequiredNow())

        // Setup onClick listener
        requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).setOnClickListener {
            // The listener captures the reservation passed to this call, so each new call replaces
            // it with the latest requirement.
            startIdVerificationFlowActivity(reservation.idVerificationRequirement)
        }

        // Setup view
        requireView().findViewById<TextViewPlus>(R.id.idVerificationPrerequisiteStateView)
            .also { tv ->

                if (reservation.idVerificationState != IdVerificationState.NOT_VERIFIED) {
                    // Any state other than NOT_VERIFIED is shown as verified, in green;
                    // NOT_VERIFIED is shown in red.
                    tv.text = IceDescriptions.get(
                        tv.context,
                        "idVerification",
                        "isVerified"
                    )
                    tv.setTextColor(
                        ResourcesCompat.getColor(
                            tv.resources,
                            R.color.green,
                            requireActivity().theme
                        )
                    )
                } else {
                    tv.text = IceDescriptions.get(
                        tv.context,
                        "idVerification",
                        "idNotVerified"
                    )

                    tv.setTextColor(
                        ResourcesCompat.getColor(
                            tv.resources,
                            R.color.red,
                            requireActivity().theme
                        )
                    )
                }
            }

        // The panel is disabled while check-in is in progress; otherwise it is enabled while the
        // state still falls short of the requirement. Example: VALIDATE with NOT_VERIFIED gives
        // enabled, VALIDATE with VERIFIED gives disabled, and NOT_REQUIRED is always disabled.
        val isEnabled = reservation.isCheckInInProgress.not() && (
                (reservation.idVerificationRequirement == IdVerificationRequirement.VALIDATE &&
                        reservation.idVerificationState != IdVerificationState.VERIFIED) ||
                        (reservation.idVerificationRequirement == IdVerificationRequirement.CAPTURE &&
                                reservation.idVerificationState != IdVerificationState.DOCUMENTS_CAPTURED))


        requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).isEnabled = isEnabled
    }

    internal fun setupCreditCardPanel(reservation: Reservation) {

        // Applies visibility, attached or not attached text with green or red color, and the
        // enabled flag in one place for every state that shows the panel.
        fun updateCreditCardPanel(isVisible: Boolean, isAttached: Boolean, isPanelEnabled: Boolean) {

            // visibility
            setCreditCardPanelVisibility(isVisible)

            // view
            requireView().findViewById<TextViewPlus>(R.id.creditCardPrerequisiteStateView)
                .apply {
                    text =
                        if (isAttached) IceDescriptions.get(
                            requireContext(),
                            "creditCardInput",
                            "creditCardAttached"
                        )
                        else IceDescriptions.get(
                            requireContext(),
                            "creditCardInput",
                            "creditCardNotAttached"
                        )
                    setTextColor(
                        ResourcesCompat.getColor(
                            this@ReservationDetailsFragment.resources,
                            if (isAttached) R.color.green else R.color.red, requireActivity().theme
                        )
                    )
                }

            // state
            requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled = isPanelEnabled
        }

        // Mapping: NotRequired hides the panel. Every other state shows it only when canCheckIn is
        // true, shows as attached for the on-file and manual-entry-set states, and is enabled only
        // for CcIsNotOnFileAndManualEntryAllowed and ManualCcEntryIsSet.
        when (reservation.creditCardState) {
            CreditCardState.NotRequired -> {
                setCreditCardPanelVisibility(isVisible = false)
            }

            CreditCardState.CcIsNotOnFileAndManualEntryDenied -> {
                updateCreditCardPanel(
                    isVisible = reservation.canCheckIn,
                    isAttached = false,
                    isPanelEnabled = false
                )
            }

            CreditCardState.CcIsOnFileAndManualEntryDenied -> {
                updateCreditCardPanel(
                    isVisible = reservation.canCheckIn,
                    isAttached = true,
                    isPanelEnabled = false
                )
            }

            CreditCardState.CcIsNotOnFileAndManualEntryAllowed -> {
                updateCreditCardPanel(
                    isVisible = reservation.canCheckIn,
                    isAttached = false,
                    isPanelEnabled = true
                )
            }

            is CreditCardState.CcIsOnFileAndManualEntryAllowed -> {
                updateCreditCardPanel(
                    isVisible = reservation.canCheckIn,
                    isAttached = true,
                    isPanelEnabled = false
                )
            }

            is CreditCardState.ManualCcEntryIsSet -> {
                updateCreditCardPanel(
                    isVisible = reservation.canCheckIn,
                    isAttached = true,
                    isPanelEnabled = true
                )
            }
        }

        // Disable panels if CheckIn in progress
        if (reservation.isCheckInInProgress) {
            // Applied after the state mapping so an in-progress check-in disables the panel
            // whatever the state allowed.
            requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen to the shared MobileKeyEventHandler on every resume.
        MobileKeyEventHandler.getInstance().onReservationDetailsScreen(requireActivity())

        // After a stop or on first start the reservation is fetched from the network; a resume
        // without a stop, or one after requestCheckout, only reloads the cache.
        if (requestUpdateReservation) {
            // Refresh the reservation from the network
            requestUpdateReservation = false
            viewModel.getReservationFromNetwork(reservationId, true, false)
        } else {
            // Reload the reservation from the local cache
            viewModel.getReservationFromCache(reservationId)
        }
    }

    override fun onStop() {
        super.onStop()
        // Marks the data as possibly stale so the next onResume fetches from the network.
        requestUpdateReservation = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses any open popup together with the view and then asks the view model to reset
        // its screen state.
        popupWindow?.dismiss()
        viewModel.resetScreenState()
    }

    @VisibleForTesting
    internal fun updateExpeditedCheckInDateTimeView() {

        // Check if time is earlier than hotel check-in:
        // - update the check in window time-window
        val checkInDateTime = hotelCheckInDateTime
        // Clamps the window in two steps, first to the hotel check-in time and then to now.
        // Example: check-in 15:00, window 14:00 and now 16:20 gives 15:00, then 16:20.
        if (checkInDateTime != null && expeditedCheckInWindow.isBefore(checkInDateTime)) {
            expeditedCheckInWindow = checkInDateTime
        }

        // Verify new time-window not before the current time
        val now = IceCalendarManager.getTrimmedInstance()
        // Each assignment writes through to the view model, so the clamped value also becomes the
        // stored window.
        if (expeditedCheckInWindow.isBefore(now)) {
            expeditedCheckInWindow = now
        }

        // Update TextView
        requireView().findViewById<TextViewPlus>(R.id.checkInTimeView).text =
            IceCalendarManager.printTimeWithLocale(
                requireContext(),
                expeditedCheckInWindow
            )
    }

    /**
     * Replaces the action and checkout buttons with the progress bar while a request is running,
     * and also hides the terms checkbox.
     */
    internal fun showActionProgress() {
        configureTermsOfStayCheckbox(false)
        requireView().findViewById<LinearLayout>(R.id.bottomButtonKeyPanel).visibility =
            View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).visibility = View.GONE
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.actionProgressBar).visibility = View.VISIBLE
    }

    /**
     * Restores the action button and shows the checkout button only when the loaded reservation
     * reports canCheckOut; with no reservation loaded it stays hidden.
     */
    internal fun hideActionProgress() {
        configureTermsOfStayCheckbox(false)
        requireView().findViewById<LinearLayout>(R.id.bottomButtonKeyPanel).visibility =
            View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.actionBtn).visibility = View.VISIBLE
        val state = viewModel.getReservationState().value
        requireView().findViewById<ActiveButtonPlus>(R.id.checkoutBtn).visibility =
            if (state?.canCheckOut == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ProgressBar>(R.id.actionProgressBar).visibility = View.GONE
    }

    /**
     * Rebuilds the terms-of-stay label and decides whether the checkbox is shown. The requested
     * value holds only when a reservation is loaded, it has a terms URL and the label contains
     * both '[' and ']'; any other case forces it to false.
     */
    @VisibleForTesting
    internal fun configureTermsOfStayCheckbox(initialRequired: Boolean) {
        var required = initialRequired
        viewModel.getReservationState().value?.let { reservation ->
            if (!reservation.hotelTosUrl.isNullOrEmpty()) {
                // Build the new text wrapping the appropriate chunk with a link
                SpannableStringBuilder(
                    getIceDescription(context, "tosLabel").replace(
                        "\"Hotel Name\"",
                        reservation.hotelName,
                        ignoreCase = false
                    )
                ).also { ssb ->
                    // start position
                    val start = ssb.indexOfFirst { it == '[' }

                    // end position
                    val end = ssb.indexOfLast { it == ']' }

                    // The link spans from '[' to ']', then the two brackets are deleted so the
                    // span shrinks to the text between them. Example: "Accept [terms]" gives start
                    // 7 and end 13; deleting ']' and then '[' leaves "Accept terms" with the link
                    // on 7 until 12.
                    if (start >= 0 && end >= 0) {
                        // create clickable and apply to the already formatted text
                        ssb.setSpan(
                            URLSpan(reservation.hotelTosUrl),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                        // The label text is replaced only on this path; in the other cases it
                        // keeps its old text and is hidden below.
                        requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).text =
                            ssb.delete(end, end + 1)
                                .delete(start, start + 1)
                    } else {
                        required = false
                    }
                }
            } else {
                required = false
            }
        } ?: run {
            required = false
        }

        // The checkbox is enabled and both the label and checkbox are shown only when required,
        // and all are hidden otherwise.
        requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).also {
            it.isEnabled = required
        }.also {
            if (required) {
                requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).visibility =
                    View.VISIBLE
                requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextViewPlus>(R.id.termsOfStayLabel).visibility =
                    View.GONE
                requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Turns the bottom button into the request check-in action; the click work is delegated to
     * CheckInButtonClickListener with the mobileCheckInEnabled flag.
     */
    @VisibleForTesting
    internal fun ButtonPlus.asRequestCheckInButton(mobileCheckInEnabled: Boolean) {
        visibility = View.VISIBLE
        text = getIceDescription(context, "requestCheckInActionButton")
        setOnClickListener(
            CheckInButtonClickListener(
                this@ReservationDetailsFragment,
                this@asRequestCheckInButton,
                mobileCheckInEnabled
            )
        )
    }

    @VisibleForTesting
    internal fun ButtonPlus.asRefreshReservationButton() {
        visibility = View.VISIBLE
        text = getIceDescription(context, "refreshReservationActionButton")
        setOnClickListener {
            viewModel.updateReservation(reservationId)
        }
    }

    @VisibleForTesting
    internal fun ButtonPlus.asTryAgainButton() {
        visibility = View.VISIBLE
        text = getIceDescription(context, "tryAgainActionButton")
        setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled = false
            viewModel.requestMobileCheckIn(reservationId)
        }
    }

    @VisibleForTesting
    internal fun ButtonPlus.asActivateKeyButton() {
        visibility = View.VISIBLE
        text = getIceDescription(context, "activateKeyActionButton")
        setOnClickListener {
            viewModel.setStartTime(DateTime.now())
            viewModel.createKey(reservationId)
        }
    }

    @VisibleForTesting
    internal fun ButtonPlus.asAccessKeyButton(isAssaAbloyLock: Boolean, roomNumber: String) {
        visibility = View.VISIBLE
        text = getIceDescription(context, "accessKeyActionButton")
        setOnClickListener {
            startActivity(
                DigitalKeyActivity.startActivityIntent(
                    requireContext(),
                    reservationId,
                    isAssaAbloyLock,
                    roomNumber
                )
            )
        }
    }

    /**
     * The panel and separator8 always share one visibility, so the divider never shows without its
     * panel.
     */
    private fun setCreditCardPanelVisibility(isVisible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.creditCardPanel).let {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }.also {
            requireView().findViewById<View>(R.id.separator8).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The ID verification panel and separator9 always share one visibility.
     */
    private fun setIdVerificationPanelVisibility(isVisible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).let {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }.also {
            requireView().findViewById<View>(R.id.separator9).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fills the stay period, hotel, room, guest and night count from the reservation, with dates
     * formatted in the hotel's time zone.
     */
    @VisibleForTesting
    internal fun updateReservationDetails(reservation: Reservation) {
        // Time
        requireView().findViewById<TextViewPlus>(R.id.stayTime)
            .text = printPeriodStringTo(
            reservation.checkInTime,
            reservation.checkOutTime,
            requireContext(),
            parseHotelTimeZone(reservation)
        )
        // Hotel Name
        requireView().findViewById<TextViewPlus>(R.id.hotelNameView).let { hotelNameView ->
            hotelNameView.text = reservation.hotelName
        }
        // Hotel City
        requireView().findViewById<TextViewPlus>(R.id.hotelCityView).let { hotelCityView ->
            hotelCityView.text = reservation.hotelCity
        }
        // Room Info (Number, Name)
        listOf(
            reservation.roomNumber,
            reservation.roomDescription
        ).filterNot { it.isNullOrBlank() }
            .joinToString(separator = " ")
            .let { roomInfo ->
                if (roomInfo.isNotBlank() && reservation.state == AllatroReservationState.CHECKED_IN) {
                    // Reached only for a checked-in reservation whose joined room text is not
                    // blank. Example: room number "204" with a null description gives "204"; both
                    // blank, or any state other than CHECKED_IN, hides the room section.
                    requireView().findViewById<Group>(R.id.roomSection).visibility = View.VISIBLE
                    requireView().findViewById<TextViewPlus>(R.id.roomNumberView)
                        .let { roomNumberView ->
                            roomNumberView.text = roomInfo
                        }
                } else {
                    requireView().findViewById<Group>(R.id.roomSection).visibility = View.GONE
                }
            }

        // Guest Name
        requireView().findViewById<TextViewPlus>(R.id.guestNameView).let { guestNameView ->
            guestNameView.text = reservation.fullGuestName
        }

        // Nights Count
        requireView().findViewById<TextViewPlus>(R.id.stayDurationView).let { stayDurationView ->

            stayDurationView.text = countNightsUntil(
                reservation.checkInTime,
                reservation.checkOutTime,
                parseHotelTimeZone(reservation)
            ).toString()
        }

        // Re-clamps and reprints the expedited check-in time, since the check-in time may have
        // changed with the new data.
        updateExpeditedCheckInDateTimeView()
    }

    /**
     * Success snackbars use green with white text; the error variants below use orange with 75
     * percent black text.
     */
    @VisibleForTesting
    internal fun showInitSuccessSnackbar() {
        listener.showSnackbar(
            getIceDescription(context, "bannerSuccessTitle"),
            R.color.green,
            R.color.white
        )
    }

    @VisibleForTesting
    internal fun showCheckInSuccessSnackbar() {
        listener.showSnackbar(
            getIceDescription(context, "bannerSuccessCheckIn"),
            R.color.green,
            R.color.white,
        )
    }

    @VisibleForTesting
    internal fun showCheckOutSuccessSnackbar() {
        listener.showSnackbar(
            getIceDescription(context, "bannerCheckOutSuccess"),
            R.color.green,
            R.color.white,
        )
    }

    @VisibleForTesting
    internal fun showCheckInErrorSnackbar() {
        listener.showSnackbar(
            getIceDescription(context, "bannerErrorFrontDeskTitle"),
            R.color.orange,
            R.color.black_75_percent
        )
    }

    @VisibleForTesting
    internal fun showCheckOutErrorSnackbar() {
        listener.showSnackbar(
            getIceDescription(context, "bannerCheckOutErrorFrontDesk"),
            R.color.orange,
            R.color.black_75_percent
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ReservationDetailsFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ReservationDetailsFragmentListener")
        }
    }

    /**
     * Every parameter has a default, so callers pass only the flags they know.
     */
    @VisibleForTesting
    internal fun getStateDisplayText(
        state: AllatroReservationState? = null,
        isCheckInInProgress: Boolean = false,
        isCheckInFailed: Boolean = false,
        isCheckOutInProgress: Boolean = false,
        isCheckOutFailed: Boolean = false,
    ): String =
        when {
            // The request and failure flags are checked in order before the state, so the first
            // true flag wins. Example: isCheckInFailed with state CHECKED_IN gives the check-in
            // failed text.
            isCheckInInProgress -> {
                getIceDescription(context, "statusCheckInRequested")
            }

            isCheckInFailed -> {
                getIceDescription(context, "statusCheckInFailed")
            }

            isCheckOutInProgress -> {
                getIceDescription(context, "statusCheckOutRequested")
            }

            isCheckOutFailed -> {
                getIceDescription(context, "statusCheckOutFailed")
            }

            else -> {
                // Several states share one text: not checked in for RESERVED, PRE_CHECKED_IN and
                // PENDING, and checked out for CHECKED_OUT, ARCHIVED and CANCELED. Any other
                // value, including null, falls back to its string form.
                when (state) {
                    AllatroReservationState.RESERVED,
                    AllatroReservationState.PRE_CHECKED_IN,
                    AllatroReservationState.PENDING -> {
                        getIceDescription(context, "statusNotCheckedIn")
                    }

                    AllatroReservationState.CHECKED_IN -> {
                        getIceDescription(context, "statusCheckedIn")
                    }

                    AllatroReservationState.CHECKED_OUT,
                    AllatroReservationState.ARCHIVED,
                    AllatroReservationState.CANCELED -> {
                        getIceDescription(context, "statusCheckedOut")
                    }

                    else -> {
                        "$state"
                    }
                }
            }
        }

    /**
     * The flag passed to the flow is true only for the VALIDATE requirement; the result comes back
     * to idVerificationLauncher, which refreshes the reservation when verification succeeded.
     */
    private fun startIdVerificationFlowActivity(idVerificationRequirement: IdVerificationRequirement) {
        idVerificationLauncher.launch(
            IdVerificationFlowActivity.IdVerificationFlowParameters(
                reservationId,
                idVerificationRequirement == IdVerificationRequirement.VALIDATE
            )
        )
    }

    /**
     * Used by both the prerequisites header and the ID panel, so both agree on when verification
     * is shown.
     */
    @VisibleForTesting
    internal fun Reservation.isIdVerificationRequiredNow() =
        // Required when the reservation needs a verification and
        idVerificationRequirement != IdVerificationRequirement.NOT_REQUIRED &&
                // - the expected CheckIn datetime is unknown or the reservation is due in
                (hotelCheckInDateTime == null || isDueIn)
}
