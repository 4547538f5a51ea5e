/*
 * Collects a confirmation code and last name for a manual reservation import, hands them to
 * ReservationImportByCodeViewModel, and reports the outcome to the hosting activity through
 * ReservationImportControllerFragmentListener. onAttach takes the host as listener, onCreate
 * subscribes to the view model's screen-state events, onCreateView inflates the inputs hidden, and
 * onViewCreated wires the fields, shows progress and asks the view model to pre-fill. Every state
 * first restores the inputs, and only the in-progress state then switches back to the progress
 * bar. Text edits are pushed to the view model and revalidated, and an import is sent only when
 * both fields are non-blank.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.hideKeyboard
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.allatro.android.logger.Logger

class ReservationImportByCodeFragment : Fragment() {

    /**
     * Assigned in onAttach, so any use before the fragment is attached throws.
     */
    private lateinit var listener: ReservationImportControllerFragmentListener
    /**
     * Lazy because context is null until the fragment is attached; it is first built in
     * onViewCreated.
     */
    private val theme by lazy { IceThemeUtils(context) }

    private lateinit var logger: Logger

    /**
     * ViewModelProvider keeps one instance per fragment, so the view model outlives view
     * recreation; fragment arguments become the SavedStateHandle defaults, and the unchecked cast
     * holds only while this class is the one requested.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel?> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                val customApplication = requireActivity().application
                return ReservationImportByCodeViewModel(
                    customApplication,
                    handle,
                    IceApp.get(customApplication).iceAllatroGlue.mobileKeyStatePersister,
                    IceApp.get(customApplication).iceAllatroGlue.logger
                ) as T
            }
        }).get(ReservationImportByCodeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = IceApp.get(requireContext()).iceAllatroGlue.logger

        // Observed with the fragment as owner, so events arrive only from STARTED onward, after
        // the view exists, which keeps the requireView() calls in the handlers valid; a null
        // contentIfNotHandled skips the event.
        viewModel.getReservationImportState().observe(this, Observer {
            it?.contentIfNotHandled?.let { screenState ->
                when (screenState) {
                    ReservationImportByCodeViewModel.ReservationImportScreenState.ThereIsUpcomingReservation -> {
                        showInputs()
                        listener.foundUpcomingReservation()
                    }
                    is ReservationImportByCodeViewModel.ReservationImportScreenState.ThereIsActiveReservation -> {
                        showInputs()
                        listener.foundActiveReservation(screenState.reservationId)
                    }
                    is ReservationImportByCodeViewModel.ReservationImportScreenState.UserInfoLoadedForPreFill -> {
                        showInputs()
                        // A null confirmation number leaves that field untouched while the last
                        // name is always set; each setText fires the text watchers, so the view
                        // model and validation see the pre-filled values.
                        screenState.confirmationNumber?.let {
                            requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).setText(it)
                        }
                        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).setText(screenState.lastName)
                    }
                    ReservationImportByCodeViewModel.ReservationImportScreenState.ReservationImportInProgress -> {
                        // Order matters: showInputs makes the container visible, then showProgress
                        // hides the button and disables both fields without hiding the container.
                        showInputs()
                        showProgress()
                    }
                    is ReservationImportByCodeViewModel.ReservationImportScreenState.ReservationImportUnsuccessful -> {
                        showInputs()
                        listener.reservationImportFailed(screenState.error)
                    }
                    is ReservationImportByCodeViewModel.ReservationImportScreenState.Error -> {
                        showInputs()
                        listener.reservationImportFailed(screenState.error)
                    }
                }
            }
        })
    }

    /**
     * Resets to the editable layout; the button is enabled here whatever the current validation
     * result is.
     */
    private fun showInputs() {
        requireView().findViewById<View>(R.id.manualImportInputs).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.importReservationProgressBar).visibility = View.GONE
        val importButton = requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn)
        importButton.visibility = View.VISIBLE
        importButton.isEnabled = true
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).isEnabled = true
        requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).isEnabled = true
    }

    /**
     * Leaves manualImportInputs as it is, so when called from onViewCreated the inputs stay hidden
     * behind the progress bar.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.importReservationProgressBar).visibility = View.VISIBLE
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).visibility = View.GONE
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).isEnabled = false
        requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).isEnabled = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_reservation_import, container, false)
        val viewStub = root.findViewById<ViewStub>(R.id.manualImportInputs)
        // The stub sets no inflatedId, so the inflated layout keeps its root's own id,
        // manualImportInputs; showInputs() relies on finding it by that id. Inputs start hidden until the view
        // model reports a state.
        viewStub.setOnInflateListener { _, inflated -> inflated.visibility = View.GONE }
        // layoutResource must be set before inflate(), which replaces the stub in the hierarchy.
        viewStub.layoutResource = R.layout.fragment_reservation_import_code
        viewStub.inflate()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and only while the fragment has an activity.
        activity?.let {
            MobileKeyEventHandler.getInstance().onReservationManualImportByCodeScreen(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setIceDescriptions()
        val importButton = requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn)
        importButton.setOnClickListener {
            // The keyboard is hidden before validation, so any animated field error is not covered
            // by it.
            view.hideKeyboard()
            importReservation()
        }
        importButton.background = theme.rectRoundCornerActiveColor(importButton.context)
        // Stays disabled until the first screen state calls showInputs.
        importButton.isEnabled = false
        // Imports only when the action comes with a KeyEvent and is either GO or the Enter key;
        // with a null event nothing is sent. Returning false leaves the editor's default handling
        // in place.
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).setOnEditorActionListener { _, actionId, event ->
            if (event != null && (actionId == EditorInfo.IME_ACTION_GO || event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                importReservation()
            }
            false
        }
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Both fields are sent on every keystroke, followed by validation without
                // animation.
                onFieldsUpdated()
                validateInputs()
            }
        })
        requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText)
            .addTextChangedListener(object :
                SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    onFieldsUpdated()
                    validateInputs()
                }
            })
        requireView().findViewById<ImageView>(R.id.importIcon)
            .setImageDrawable(theme.iconInfoScreen(context, R.drawable.ic_calendar_import))

        // Progress stays shown until the view model answers the pre-fill request with a state,
        // whose handler calls showInputs.
        showProgress()
        viewModel.tryToPreFillFields()
    }

    private fun onFieldsUpdated() {
        val confirmationCode = requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).text.toString()
        val lastName = requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).text.toString()
        viewModel.onFieldsUpdated(confirmationCode, lastName)
    }

    /**
     * Both fields are validated before the && is evaluated, so each field shows its own state even
     * when the first is invalid. For example, code "A1" with last name "  " gives true and false,
     * so the method returns false.
     */
    private fun validateInputs(
        animate: Boolean = false
    ): Boolean {
        val confirmationCodeIsValid = requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).validateInput(theme, animate) { !it.isNullOrBlank() }
        val lastNameIsValid = requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).validateInput(theme, animate) { !it.isNullOrBlank() }
        return confirmationCodeIsValid && lastNameIsValid
    }

    /**
     * Every label, hint and button text comes from getIceDescription under a fixed key, replacing
     * whatever the layout set.
     */
    private fun setIceDescriptions() {
        requireView().findViewById<TextViewPlus>(R.id.manualImportTitle).text =
            context.getIceDescription("reservationManualImportHeaderTitle")
        requireView().findViewById<TextViewPlus>(R.id.manualImportSubtitle).text =
            context.getIceDescription("reservationManualImportHelp")
        requireView().findViewById<TextViewPlus>(R.id.confirmationNumberLabel).text =
            context.getIceDescription("reservationManualImportInviteCodeLabel")
        requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).hint =
            context.getIceDescription("reservationManualImportInviteCodeHint")
        requireView().findViewById<TextViewPlus>(R.id.lastNameLabel).text =
            context.getIceDescription("reservationManualImportLastNameLabel")
        requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).hint =
            context.getIceDescription("reservationManualImportLastNameHint")
        requireView().findViewById<ActiveButtonPlus>(R.id.importReservationBtn).text =
            context.getIceDescription("reservationManualImportSubmitButtonLabel")
    }

    private fun importReservation() {
        // Animated validation runs only here, on an explicit submit; blank input sends nothing.
        if (validateInputs(animate = true)) {
            // The handler is notified before the import request, and only for input that passed
            // validation.
            MobileKeyEventHandler.getInstance().onImportReservation()
            val code = requireView().findViewById<EditTextPlus>(R.id.confirmationCodeEditText).text.toString()
            val lastName = requireView().findViewById<EditTextPlus>(R.id.lastNameEditText).text.toString()
            viewModel.tryToImportReservation(code, lastName)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing fast here is what makes the later listener calls in the state handlers possible.
        if (context is ReservationImportControllerFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ReservationImportControllerFragmentListener")
        }
    }

    companion object {
        /**
         * Fixed string that callers can use to tag or look up this fragment.
         */
        const val TAG = "ReservationImportByCodeFragment"
    }
}
