/*
 * Collects a phone number, a last name and a confirmation channel (SMS or call) for importing a
 * reservation by phone. It checks these on the device and then hands them to
 * ReservationImportValidatePhoneViewModel for validation. The view model's screenState drives the
 * screen: InProgress disables the form behind a progress bar, Error shows a snackbar through the
 * host's listener, UserInfoLoadedForPreFill fills the fields, and Success moves on to
 * ReservationImportByPhoneFragment. Every field edit and channel change is pushed to the view
 * model through onFieldsUpdated. The host context must implement
 * ReservationImportControllerFragmentListener, which onAttach enforces.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.core.os.ConfigurationCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.android.widget.RadioButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.hideKeyboard
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import java.io.IOException
import java.util.Locale

class ReservationImportValidatePhoneFragment : Fragment() {

    companion object {
        const val TAG = "ReservationImportValidatePhoneFragment"
    }

    /**
     * Assigned in onAttach and used by the Error branch to show snackbars; reading it before
     * attach throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: ReservationImportControllerFragmentListener
    private lateinit var logger: Logger

    private val theme: IceThemeUtils by lazy { IceThemeUtils(requireContext()) }

    /**
     * Built lazily through a saved-state factory seeded with the fragment arguments, so the view
     * model gets a SavedStateHandle. It also receives the application and the shared logger. The
     * unchecked cast to T holds because this provider is only asked for
     * ReservationImportValidatePhoneViewModel.
     */
    private val viewModel: ReservationImportValidatePhoneViewModel by lazy {
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel?> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                val application = requireActivity().application

                return ReservationImportValidatePhoneViewModel(
                    application,
                    handle,
                    IceApp.get(application).iceAllatroGlue.logger
                ) as T
            }
        })[ReservationImportValidatePhoneViewModel::class.java]
    }

    /**
     * Takes the first locale of the current configuration, or Locale.US when index 0 yields null.
     * It is used both to format numbers to E.164 and as the locale sent with the validation
     * request.
     */
    private fun getLocale() =
        ConfigurationCompat.getLocales(requireActivity().resources.configuration).get(0) ?: Locale.US

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger = IceApp.get(requireContext()).iceAllatroGlue.logger

        // Registered in onCreate with the fragment as lifecycle owner. Nothing runs when the event
        // is null or contentIfNotHandled gives null.
        viewModel.screenState.observe(this, Observer { event: Event<ReservationImportValidatePhoneViewModel.ReservationImportValidatePhoneScreenState>? ->
            event?.contentIfNotHandled?.let {
                when (it) {
                    // showInputs runs first so the inflated form becomes visible. showProgress
                    // then hides the button behind the progress bar and disables the fields,
                    // leaving them visible but not editable.
                    ReservationImportValidatePhoneViewModel.ReservationImportValidatePhoneScreenState.InProgress -> {
                        showInputs()
                        showProgress()
                    }
                    is ReservationImportValidatePhoneViewModel.ReservationImportValidatePhoneScreenState.Error -> {
                        logger.error("Failed to validate phone number", it.error)
                        // An IOException is shown as a connectivity problem: title and description
                        // joined by a newline on an orange snackbar. Any other error shows the
                        // invalid-phone text in red.
                        if (it.error is IOException) {
                            listener.showSnackbar(
                                "${
                                    getIceDescription(
                                        context,
                                        "errorNoInternetConnectionTitle"
                                    )
                                }\n${
                                    getIceDescription(
                                        context,
                                        "errorNoInternetConnectionDescription"
                                    )
                                }",
                                R.color.orange, R.color.black_75_percent
                            )
                        } else {
                            listener.showSnackbar(
                                getIceDescription(context, "reservationManualImportErrorPhoneInvalid"),
                                R.color.red,
                                R.color.black_75_percent
                            )
                        }
                        // Re-enables the form and re-runs validation without animation, so invalid
                        // fields are marked again.
                        showInputs()
                        validateInputs()
                    }
                    is ReservationImportValidatePhoneViewModel.ReservationImportValidatePhoneScreenState.Success -> {
                        showInputs()

                        // Replaces the content of R.id.fragmentContainer with the next step,
                        // passing the number, channel and last name from the state. addToBackStack
                        // lets Back return to this form.
                        parentFragmentManager.beginTransaction()
                            .replace(
                                R.id.fragmentContainer,
                                ReservationImportByPhoneFragment.newInstance(it.phoneNumber, it.channel, it.lastName)
                            )
                            .addToBackStack("ReservationImportByPhoneFragment").commit()
                    }
                    is ReservationImportValidatePhoneViewModel.ReservationImportValidatePhoneScreenState.UserInfoLoadedForPreFill -> {
                        showInputs()
                        // CALL checks the call button; any other channel value checks SMS.
                        // Checking a button fires the RadioGroup listener, which reports the
                        // fields to the view model.
                        if (it.channel == AllatroMobileSdkWithRx.PhoneValidationChannel.CALL) {
                            requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectCallView).isChecked =
                                true
                        } else {
                            requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectSmsView).isChecked =
                                true
                        }
                        // The phone number is set only when non-null, while the last name is
                        // always set. Each setText fires the text watchers, which call
                        // onFieldsUpdated and validateInputs.
                        it.phoneNumber?.let { phoneNumber ->
                            requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText)
                                .setText(phoneNumber)
                        }
                        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).setText(it.lastName)

                        validateInputs()
                    }
                }
            }
        })
    }

    /**
     * Inflates the shared import layout and fills its ViewStub with the phone form.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reservation_import, container, false).apply {
            findViewById<ViewStub>(R.id.manualImportInputs).apply {
                // Inputs stay hidden until showInputs() reveals them
                setOnInflateListener { _, inflated -> inflated.visibility = View.GONE }
                // layoutResource and the inflate listener must both be set before inflate(), or
                // the form would not start hidden.
                layoutResource = R.layout.fragment_reservation_import_validate_phone
                inflate()
            }
        }
    }

    /**
     * Reports the screen to MobileKeyEventHandler on every resume, but only while an activity is
     * attached.
     */
    override fun onResume() {
        super.onResume()

        activity?.also { MobileKeyEventHandler.getInstance().onReservationManualImportValidatePhoneScreen(it) }
    }

    /**
     * Wires listeners and styling, then shows progress and asks the view model for pre-fill data.
     * The form stays hidden until the first screen state arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setIceDescriptions()

        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).apply {
            setOnClickListener {
                hideKeyboard(view)
                validatePhone()
            }
            background = theme.rectRoundCornerActiveColor(context)
            // Starts disabled; showInputs enables it whatever the field contents, and
            // validatePhone re-checks the fields before sending anything.
            isEnabled = false
        }
        // Submits only when a KeyEvent comes with the action and it is IME_ACTION_GO or the Enter
        // key; a null event does nothing. It returns false, so default editor handling still runs.
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).setOnEditorActionListener { _, actionId, event ->
            if (event != null &&
                (actionId == EditorInfo.IME_ACTION_GO ||
                event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                validatePhone()
            }

            false
        }
        // Each edit reports the fields to the view model and re-validates without animation.
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                onFieldsUpdated()
                validateInputs()
            }
        })

        // The formatting watcher is added before the reporting watcher, so it is notified first on
        // each change.
        val phoneNumberTextWatcher = PhoneNumberFormattingTextWatcher()
        // Next or Enter (with an event) moves focus to the last name and consumes the action by
        // returning true; any other action returns false.
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).setOnEditorActionListener { view, actionId, event ->
            return@setOnEditorActionListener if (event != null &&
                (actionId == EditorInfo.IME_ACTION_NEXT ||
                event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                view.clearFocus()
                requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).requestFocus()

                true
            } else {
                false
            }
        }
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).addTextChangedListener(phoneNumberTextWatcher)
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                onFieldsUpdated()
                validateInputs()
            }
        })

        // A channel change only reports the fields and does not re-validate, since validity
        // depends only on the two text fields.
        requireView().findViewById<RadioGroup>(R.id.confirmMethodSelectView).setOnCheckedChangeListener { _, _ ->
            onFieldsUpdated()
        }
        // SMS takes the left-hand selector and Call the right-hand one. Text colour and
        // compound-drawable tint follow the checked state through checkedColorsSelector.
        requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectSmsView).background =
            bgLeftCheckedSelector(theme, requireContext())
        requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectSmsView).setTextColor(checkedColorsSelector(theme))
        TextViewCompat.setCompoundDrawableTintList(
            requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectSmsView),
            checkedColorsSelector(theme)
        )

        requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectCallView).background =
            bgRightCheckedSelector(theme, requireContext())
        requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectCallView).setTextColor(checkedColorsSelector(theme))
        TextViewCompat.setCompoundDrawableTintList(
            requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectCallView),
            checkedColorsSelector(theme)
        )

        requireView().findViewById<ImageView>(R.id.importIcon).setImageDrawable(
            theme.iconInfoScreen(
                context,
                R.drawable.ic_calendar_import
            )
        )

        // Progress is shown before the pre-fill request so the inputs stay disabled until the view
        // model answers.
        showProgress()

        viewModel.tryToPreFillFields()
    }

    /**
     * Returns SMS only when the SMS button is checked; otherwise it returns CALL, even when
     * neither button is checked.
     */
    private fun getCurrentSelectedChannel() =
        when (requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectSmsView).isChecked) {
            true -> AllatroMobileSdkWithRx.PhoneValidationChannel.SMS
            else -> AllatroMobileSdkWithRx.PhoneValidationChannel.CALL
        }

    /**
     * Field texts may reach the view model as null; the channel always has a value.
     */
    private fun onFieldsUpdated() {
        viewModel.onFieldsUpdated(
            requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).text?.toString(),
            getCurrentSelectedChannel(),
            requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).text?.toString()
        )
    }

    /**
     * Every visible label, hint and button text is taken from getIceDescription by key.
     */
    private fun setIceDescriptions() {
        requireView().findViewById<TextViewPlus>(R.id.manualImportTitle)
            .setText(getIceDescription(context, "reservationManualImportByPhoneHeaderTitle"))
        requireView().findViewById<TextViewPlus>(R.id.manualImportSubtitle)
            .setText(getIceDescription(context, "reservationManualImportByPhoneHelp"))

        requireView().findViewById<TextViewPlus>(R.id.phoneNumberLabel)
            .setText(getIceDescription(context, "reservationManualImportPhoneLabel"))
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText)
            .setHint(getIceDescription(context, "reservationManualImportPhoneHint"))

        requireView().findViewById<TextViewPlus>(R.id.confirmMethodLabel)
            .setText(getIceDescription(context, "reservationManualImportByPhoneChannelLabel"))

        requireView().findViewById<TextViewPlus>(R.id.lastNameLabel)
            .setText(getIceDescription(context, "reservationManualImportLastNameLabel"))
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText)
            .setHint(getIceDescription(context, "reservationManualImportLastNameHint"))

        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn)
            .setText(getIceDescription(context, "reservationManualImportByPhoneSubmitButtonLabel"))

        requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectSmsView)
            .setText(getIceDescription(context, "reservationManualImportChannelSms"))
        requireView().findViewById<RadioButtonPlus>(R.id.confirmMethodSelectCallView)
            .setText(getIceDescription(context, "reservationManualImportChannelCall"))
    }

    /**
     * Enables the button whether or not the fields are valid; validatePhone performs the actual
     * gate.
     */
    private fun showInputs() {
        requireView().findViewById<View>(R.id.manualImportInputs).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.importReservationProgressBar).visibility = View.GONE
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).visibility = View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).isEnabled = true
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).isEnabled = true
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).isEnabled = true
        requireView().findViewById<RadioGroup>(R.id.confirmMethodSelectView).isEnabled = true
    }

    /**
     * Hides the submit button rather than disabling it, and leaves the form container's visibility
     * as it was.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.importReservationProgressBar).visibility = View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).visibility = View.GONE
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).isEnabled = false
        requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).isEnabled = false
        requireView().findViewById<RadioGroup>(R.id.confirmMethodSelectView).isEnabled = false
    }

    /**
     * The phone number counts as valid when formatNumberToE164 with the current locale returns a
     * non-empty result, and the last name when it is not blank. Both checks run before the && so
     * both fields get marked. animate is passed to validateInput: validatePhone uses true, the
     * watchers use the default false.
     */
    private fun validateInputs(animate: Boolean = false): Boolean {
        val isPhoneNumberValid = requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).validateInput(theme, animate) {
            !viewModel.formatNumberToE164(it?.toString().orEmpty(), getLocale()).isNullOrEmpty()
        }
        val isLastNameValid = requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).validateInput(theme, animate) {
            !it.isNullOrBlank()
        }

        return isPhoneNumberValid && isLastNameValid
    }

    /**
     * Does nothing unless both fields pass. It then logs the event and sends the number again
     * formatted to E.164, with orEmpty guarding null, along with the channel, last name and
     * locale.
     */
    private fun validatePhone() {
        if (validateInputs(true)) {
            MobileKeyEventHandler.getInstance().onValidatePhoneNumber()

            viewModel.validatePhoneNumber(
                viewModel.formatNumberToE164(
                    requireView().findViewById<EditTextPlus>(R.id.phoneNumberEditText).text?.toString().orEmpty(),
                    getLocale()
                ).orEmpty(),
                getCurrentSelectedChannel(),
                requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).text?.toString().orEmpty(),
                getLocale()
            )
        }
    }

    /**
     * Fails at attach with a RuntimeException naming the context when the host lacks the listener,
     * so listener is always set before any state is observed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ReservationImportControllerFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ReservationImportControllerFragmentListener")
        }
    }

}
