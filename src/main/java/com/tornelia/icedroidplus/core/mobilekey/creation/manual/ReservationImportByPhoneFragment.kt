/*
 * Lets the user finish a reservation import once a verification code has been sent to a phone
 * number. The user enters the code, either by typing it or by taking it from an SMS they consent
 * to share, and submits it with the phone number and last name held in the fragment arguments. A
 * saved-state view model does the work. The fragment observes the view model's one-shot
 * screen-state events and switches between a progress spinner and the input form, passing outcomes
 * to the host activity through the listener captured in onAttach. Each view starts in progress
 * mode while pre-fill is requested, and it keeps an SMS receiver registered until onDestroyView.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.os.ConfigurationCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.hideKeyboard
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.SmsRetrieverWrapper
import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneValidationChannel
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern

class ReservationImportByPhoneFragment : Fragment() {
    /**
     * Created lazily through a saved-state factory seeded with the fragment arguments, so the view
     * model's SavedStateHandle can read them. The factory takes the state persister from the
     * application object.
     */
    private val viewModel: ReservationImportByPhoneViewModel by lazy {
        ViewModelProvider(
            this,
            object : AbstractSavedStateViewModelFactory(this@ReservationImportByPhoneFragment, arguments) {
                override fun <T : ViewModel?> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                    val application = requireActivity().application
                    val mobileKeyStatePersister = IceApp.get(application).iceAllatroGlue.mobileKeyStatePersister
                    // This is an unchecked cast: the factory builds this one view model type
                    // whatever modelClass is requested.
                    return ReservationImportByPhoneViewModel(application, handle, mobileKeyStatePersister) as T
                }
            }
        ).get(ReservationImportByPhoneViewModel::class.java)
    }
    private val theme: IceThemeUtils by lazy { IceThemeUtils(context) }
    /**
     * Assigned in onAttach, which throws if the host does not implement the interface, so later
     * calls can rely on it being set.
     */
    private lateinit var listener: ReservationImportControllerFragmentListener
    private lateinit var smsRetrieverClient: SmsRetrieverWrapper
    private lateinit var logger: Logger
    /**
     * Recomputed on every read from the activity's current configuration, falling back to
     * Locale.US when the first entry is null; it needs an attached activity.
     */
    private val locale: Locale
        get() {
            return ConfigurationCompat.getLocales(requireActivity().resources.configuration).get(0)
                ?: Locale.US
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val iceAllatroGlue = IceApp.get(requireContext()).iceAllatroGlue
        logger = iceAllatroGlue.logger
        smsRetrieverClient = SmsRetrieverWrapper(this, iceAllatroGlue.logger)

        // Observed with the fragment itself as lifecycle owner; only non-null content returned by
        // contentIfNotHandled is acted on.
        viewModel.screenState.observe(this, Observer { event ->
            event?.contentIfNotHandled?.let { it: ReservationImportByPhoneViewModel.ReservationImportScreenState ->
                when {
                    // Every branch calls showInputs. The two in-progress states then put the
                    // spinner back over the button. States not matched here are ignored.
                    it == ReservationImportByPhoneViewModel.ReservationImportScreenState.ThereIsUpcomingReservation -> {
                        showInputs()
                        listener.foundUpcomingReservation()
                    }
                    it is ReservationImportByPhoneViewModel.ReservationImportScreenState.ThereIsActiveReservation -> {
                        showInputs()
                        listener.foundActiveReservation(it.reservationId)
                    }
                    it is ReservationImportByPhoneViewModel.ReservationImportScreenState.UserInfoLoadedForPreFill -> {
                        showInputs()
                        doPreFill(it.confirmationNumber)
                    }
                    it == ReservationImportByPhoneViewModel.ReservationImportScreenState.PhoneValidationInProgress ||
                            it == ReservationImportByPhoneViewModel.ReservationImportScreenState.ReservationImportInProgress -> {
                        showInputs()
                        showProgress()
                    }
                    it is ReservationImportByPhoneViewModel.ReservationImportScreenState.NoReservationsFound -> {
                        // Pops the back stack down to and including the entry named
                        // "ReservationImportValidatePhoneFragment", removing that entry and any
                        // added after it.
                        parentFragmentManager.popBackStack(
                            "ReservationImportValidatePhoneFragment",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                        listener.showSnackbar(
                            getIceDescription(context, "reservationManualImportErrorNothingFound"),
                            R.color.orange,
                            R.color.black_75_percent
                        )
                        showInputs()
                    }
                    it is ReservationImportByPhoneViewModel.ReservationImportScreenState.ReservationImportUnsuccessful -> {
                        logger.error("Failed to import reservation", it.error)
                        // An IOException is reported in orange as a connection problem; any other
                        // error is shown in red as an invalid code.
                        if (it.error is IOException) {
                            listener.showSnackbar(
                                getIceDescription(context, "errorNoInternetConnectionTitle") + "\n" +
                                        getIceDescription(context, "errorNoInternetConnectionDescription"),
                                R.color.orange,
                                R.color.black_75_percent
                            )
                        } else {
                            listener.showSnackbar(
                                getIceDescription(context, "reservationManualImportErrorVerifyPhoneCodeInvalid"),
                                R.color.red,
                                R.color.black_75_percent
                            )
                        }
                        showInputs()
                    }
                    it is ReservationImportByPhoneViewModel.ReservationImportScreenState.PhoneValidationUnsuccessful -> {
                        logger.error("Failed to validate phone number", it.error)
                        // The same split applies here, but non-network errors are reported as an
                        // invalid phone number rather than an invalid code.
                        if (it.error is IOException) {
                            listener.showSnackbar(
                                getIceDescription(context, "errorNoInternetConnectionTitle") + "\n" +
                                        getIceDescription(context, "errorNoInternetConnectionDescription"),
                                R.color.orange,
                                R.color.black_75_percent
                            )
                        } else {
                            listener.showSnackbar(
                                getIceDescription(context, "reservationManualImportErrorPhoneInvalid"),
                                R.color.red,
                                R.color.black_75_percent
                            )
                        }
                        showInputs()
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_reservation_import, container, false)
        // The shared layout's ViewStub is filled with the phone-code form. The inflate listener
        // hides the inflated form at once, so it stays GONE until a state event calls showInputs.
        root.findViewById<ViewStub>(R.id.manualImportInputs).apply {
            setOnInflateListener { _, inflated ->
                inflated.visibility = View.GONE
            }
            layoutResource = R.layout.fragment_reservation_import_by_phone
            inflate()
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        activity?.let { MobileKeyEventHandler.getInstance().onReservationManualImportByPhoneScreen(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setIceDescriptions()

        // The button starts disabled, and showInputs later enables it whatever the field holds.
        // That is why importReservation validates again before submitting.
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).apply {
            setOnClickListener {
                hideKeyboard(view)
                importReservation()
            }
            background = theme.rectRoundCornerActiveColor(context)
            isEnabled = false
        }
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberConfirmationEditText).apply {
            // The import runs only when a key event accompanies the action and it is GO or Enter.
            // Returning false leaves the action unconsumed.
            setOnEditorActionListener { _, actionId, event ->
                if (event != null && (actionId == EditorInfo.IME_ACTION_GO || event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    importReservation()
                }
                false
            }
            // Fires on every change, including setText from pre-fill or SMS parsing, so the view
            // model always holds the current code.
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    val confirmationNumber = requireView().findViewById<EditTextPlus>(
                        R.id.phoneNumberConfirmationEditText
                    ).text.toString()
                    viewModel.onFieldsUpdated(confirmationNumber)
                    validateInputs()
                }
            })
        }
        requireView().findViewById<ImageView>(R.id.importIcon).apply {
            setImageDrawable(theme.iconInfoScreen(this@ReservationImportByPhoneFragment.context, R.drawable.ic_calendar_import))
        }
        // The order matters: the form starts in progress mode, then pre-fill is requested, and the
        // resulting state event reveals the inputs. The receiver registered here is released in
        // onDestroyView, once per view.
        showProgress()
        viewModel.tryToPreFillFields()
        smsRetrieverClient.registerSmsReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        smsRetrieverClient.unregisterSmsReceiver()
    }

    /**
     * Only results for request code 2 are handled. With RESULT_OK and data, the SMS text is
     * scanned and its first run of digits goes into the code field; for example, "Your code is
     * 482913, valid 10 min" yields "482913". Any other result is logged as refused consent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                if (!message.isNullOrBlank()) {
                    val matcher = SMS_CODE_REGEX.matcher(message)
                    if (matcher.find()) {
                        // setText triggers the text watcher, so the view model and validation
                        // update just as if the user had typed the code.
                        requireView().findViewById<EditTextPlus>(R.id.phoneNumberConfirmationEditText)
                            .setText(matcher.group(0))
                    }
                }
            } else {
                logger.debug("Consent denied. User can type OTC manually")
            }
        }
    }

    private fun setIceDescriptions() {
        requireView().findViewById<TextViewPlus>(R.id.manualImportTitle).apply {
            text = getIceDescription(this@ReservationImportByPhoneFragment.context, "reservationManualImportVerifyPhoneHeaderTitle")
        }
        val spannedSubTitle = SpannableStringBuilder(
            getIceDescription(context, "reservationManualImportVerifyPhoneHelp")
        )
        // Search for the '#' markers around the "Try again" string
        var from = spannedSubTitle.indexOf('#', 0)
        from++
        val to = spannedSubTitle.indexOf('#', from)

        // If both markers are in place then make it a "Try again" clickable
        if (from - 1 < to) {
            // Swaps "#Try again#" at [11,22) for "Try again", shifting the text left by one so it
            // now sits at [11,20). That is from-1 to to-1, which are the span bounds used below.
            spannedSubTitle.replace(from - 1, to + 1, spannedSubTitle.subSequence(from, to))
            spannedSubTitle.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Resends the code over the same channel the previous step used. The
                        // channel is stored as an enum ordinal and defaults to SMS.
                        val phoneNumber = requireArguments().getString(ARG_PHONE_NUMBER, "")
                        val channel =
                            PhoneValidationChannel.values()[requireArguments().getInt(
                                ARG_PHONE_VALIDATION_CHANNEL,
                                PhoneValidationChannel.SMS.ordinal
                            )]
                        viewModel.validatePhoneNumber(phoneNumber, channel, locale)

                        // Remove the span after it is clicked
                        spannedSubTitle.removeSpan(this)
                        val replaced = spannedSubTitle.replace(from - 1, to - 1, "")
                        requireView().findViewById<TextViewPlus>(R.id.manualImportSubtitle).text = replaced
                    }
                },
                from - 1,
                to - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        requireView().findViewById<TextViewPlus>(R.id.manualImportSubtitle).apply {
            // This movement method is what routes taps to the ClickableSpan.
            movementMethod = CustomLinkMovementMethod.getInstance()
            text = spannedSubTitle
        }
        // Setup the confirmation number view
        requireView().findViewById<TextViewPlus>(R.id.phoneNumberConfirmationLabel).apply {
            text = getIceDescription(this@ReservationImportByPhoneFragment.context, "reservationManualImportVerifyCodeLabel")
        }
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberConfirmationEditText).apply {
            hint = getIceDescription(this@ReservationImportByPhoneFragment.context, "reservationManualImportVerifyCodeHint")
        }

        // Setup the import button
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).apply {
            text = getIceDescription(this@ReservationImportByPhoneFragment.context, "reservationManualImportVerifyPhoneSubmitButtonLabel")
        }
    }

    private fun doPreFill(confirmationNumber: String?) {
        // The pre-filled code goes in through setText, which also updates the view model through
        // the watcher. SMS User Consent starts only when it is supported and the code was sent by
        // SMS; its result arrives in onActivityResult.
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberConfirmationEditText).apply {
            setText(confirmationNumber)
        }
        val phoneValidationChannel = requireArguments().getInt(
            ARG_PHONE_VALIDATION_CHANNEL,
            PhoneValidationChannel.SMS.ordinal
        )
        if (smsRetrieverClient.isSupported() && phoneValidationChannel == PhoneValidationChannel.SMS.ordinal) {
            smsRetrieverClient.startSmsUserConsent()
        }
    }

    /**
     * Re-enables the field and the button unconditionally, even when the code is empty; submission
     * is still guarded by validateInputs(true).
     */
    private fun showInputs() {
        requireView().findViewById<View>(R.id.manualImportInputs).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ProgressBar>(R.id.importReservationProgressBar).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).apply {
            isEnabled = true
        }
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberConfirmationEditText).apply {
            isEnabled = true
        }
    }

    /**
     * Hides only the button and disables the field; the form container keeps whatever visibility
     * it already had.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.importReservationProgressBar).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).apply {
            visibility = View.GONE
        }
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberConfirmationEditText).apply {
            isEnabled = false
        }
    }

    /**
     * Delegates to validateInput with a non-blank rule and returns whether the code passes. Typing
     * uses no animation, while submitting passes animate = true.
     */
    private fun validateInputs(animate: Boolean = false): Boolean {
        return validateInput(
            requireView().findViewById<EditTextPlus>(R.id.phoneNumberConfirmationEditText),
            theme,
            animate,
            { !it.isNullOrBlank() }
        )
    }

    /**
     * Does nothing when the code is blank. Otherwise it notifies the event handler, reads the
     * phone number and last name from the arguments (empty string if absent) and asks the view
     * model to import.
     */
    private fun importReservation() {
        if (validateInputs(true)) {
            MobileKeyEventHandler.getInstance().onImportReservation()
            val phoneNumber = requireArguments().getString(ARG_PHONE_NUMBER, "")
            val confirmationNumber = requireView().findViewById<EditTextPlus>(
                R.id.phoneNumberConfirmationEditText
            ).text.toString()
            val lastName = requireArguments().getString(ARG_LAST_NAME, "")
            viewModel.tryToImportReservation(phoneNumber, confirmationNumber, lastName)
        }
    }

    /**
     * Attaching to a host that does not implement the listener fails fast with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReservationImportControllerFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ReservationImportControllerFragmentListener")
        }
    }

    companion object {
        const val TAG = "ReservationImportByPhoneFragment"
        /**
         * Matches runs of digits; only the first match (group 0) is ever used.
         */
        private val SMS_CODE_REGEX = Pattern.compile("([0-9]+)")

        private const val ARG_PHONE_NUMBER = "phone_number"
        private const val ARG_PHONE_VALIDATION_CHANNEL = "phone_number_validation_channel"
        private const val ARG_LAST_NAME = "last_name"

        /**
         * The channel is stored by ordinal and read back with values()[ordinal], so
         * PhoneValidationChannel must keep the same order between writing and reading the
         * arguments.
         */
        @JvmStatic
        fun newInstance(
            phoneNumber: String,
            validationChannel: PhoneValidationChannel,
            lastName: String
        ): ReservationImportByPhoneFragment {
            return ReservationImportByPhoneFragment().apply {
                arguments = bundleOf(
                    ARG_PHONE_NUMBER to phoneNumber,
                    ARG_PHONE_VALIDATION_CHANNEL to validationChannel.ordinal,
                    ARG_LAST_NAME to lastName
                )
            }
        }
    }
}
