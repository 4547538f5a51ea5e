/*
 * Shows the progress and then the outcome of checking a captured selfie or document image during
 * ID verification. When the view is created, the result view model is moved to its in-progress
 * state. The state observer then sets the titles, checks a stored connectivity flag, and either
 * asks the result view model for a backend check or marks success directly. Backend replies arrive
 * as events and are mapped to the success or fail state, which the same observer renders before
 * reporting the outcome to the activity-scoped steps view model. The host activity must implement
 * IdVerificationFlow, which supplies the reservation id and decides whether the backend check
 * runs.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.app.Application
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlow
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getSetting
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationResultViewModel
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.io.File

class IdVerificationProgressOrResultFragment : Fragment(R.layout.fragment_id_verification_progress_or_result) {

    /**
     * Assigned in onAttach from the host context; reading reservationId or shouldUseNorrilin
     * before then throws because the lateinit is still uninitialized.
     */
    private lateinit var idVerificationFlow: IdVerificationFlow

    private val reservationId: String
        get() {
            return idVerificationFlow.reservationId
        }

    /**
     * Fragment-scoped view model built through a custom factory so it receives the Application and
     * the app logger; it is created lazily on first use, which must come after attach because
     * requireActivity throws otherwise.
     */
    private val viewModel: IdVerificationResultViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return IdVerificationResultViewModel(
                    requireActivity().applicationContext as Application,
                    IceApp.get(requireActivity().applicationContext).iceAllatroGlue.logger
                ) as T
            }
        }).get(IdVerificationResultViewModel::class.java)
    }

    /**
     * Scoped to the activity, so other screens of the flow share it; it holds the captured paths,
     * isFromDocument and idProcessingResult, and receives the success and fail calls.
     */
    private val viewModelSteps by lazy {
        ViewModelProvider(requireActivity()).get(IdVerificationStepsViewModel::class.java)
    }

    companion object {
        const val ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT_TAG"
    }

    /**
     * Copied from the steps view model in verifyProcessingResults; validateFace depends on it
     * being non-null by then.
     */
    private var capturedSelfieImagePath: String? = null

    /**
     * Only validateFace sets this, so in success() true means a selfie result and false means a
     * document result.
     */
    private var continueToCheckIn = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement IdVerificationFlow.
        idVerificationFlow = context as IdVerificationFlow
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers use viewLifecycleOwner, so they stop with the view and are registered
        // again if the view is recreated.
        observeEvents()
        observeStates()

        // Setting the in-progress state is what starts validation, through the RESULT_IN_PROGRESS
        // branch of the state observer.
        viewModel.inProgress()
    }

    /**
     * Observe Events.
     */
    private fun observeEvents() {
        viewModel.event.observe(
            viewLifecycleOwner,
            Observer<Event<IdVerificationResultViewModel.IdVerificationBackendResult>> { event ->
            event?.contentIfNotHandled?.let {
                when (it) {
                    IdVerificationResultViewModel.IdVerificationBackendResult.VerificationResult -> {
                        // The boolean result is turned into the fail or success state by
                        // startProcess.
                        this.startProcess(viewModel.result)
                    }
                    IdVerificationResultViewModel.IdVerificationBackendResult.VerificationError -> {
                        // A backend failure shows an error whose callback pops the activity back
                        // stack, leaving this screen.
                        error(
                            getIceDescription(requireContext(), "resultBackendError"),
                            getIceDescription(requireContext(), "resultBackendErrorMessage")
                        )
                    }
                }
            }
        })
    }

    /**
     * Observe states.
     */
    private fun observeStates() {
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            state?.run {
                when (this) {
                    IdVerificationResultViewModel.IdVerificationResultState.RESULT_IN_PROGRESS -> {
                        // The selfie flow only changes the title; the document flow also sets a
                        // subtitle and makes the description visible.
                        if (!viewModelSteps.isFromDocument) {
                            requireView().findViewById<TextViewPlus>(R.id.idvTitle).text =
                                getIceDescription(requireContext(), "resultSelfImageTitle")
                        }
                        else {
                            requireView().findViewById<TextViewPlus>(R.id.idvTitle).text =
                                getIceDescription(requireContext(), "resultDocumentImageTitle")
                            requireView().findViewById<TextViewPlus>(R.id.idvDescription).apply {
                                text = getIceDescription(requireContext(), "resultDocumentImageSubtitle")
                                visibility = View.VISIBLE
                            }
                        }
                        // verifyConectivity returns true when the connectionDown setting is on; it
                        // has then already shown an error, and validation is skipped.
                        var noConnection = verifyConectivity()
                        if (!noConnection) {
                            verifyProcessingResults()
                        }
                    }
                    IdVerificationResultViewModel.IdVerificationResultState.RESULT_SUCCESS -> {
                        success()
                    }
                    IdVerificationResultViewModel.IdVerificationResultState.RESULT_FAIL -> {
                        fail()
                    }
                    else -> {

                    }
                }
            }
        })
    }

    private fun verifyProcessingResults() {
        // Returns early when the fragment is detached, because requireContext and requireView
        // would throw.
        if (!isAdded) return

        if (!viewModelSteps.isFromDocument) {
            capturedSelfieImagePath = viewModelSteps.capturedSelfiePath
            // A null or empty selfie path shows an error instead of starting validation.
            if (TextUtils.isEmpty(capturedSelfieImagePath)) {
                error(
                    getIceDescription(requireContext(), "resultError"),
                    getIceDescription(requireContext(), "resultSelfError")
                )
            }
            else {
                setImagePreview(requireNotNull(viewModelSteps.capturedSelfiePath))
                validateFace()
            }
        }
        else {
            // The document branch has no emptiness check; a null document path makes
            // requireNotNull throw IllegalArgumentException.
            setImagePreview(requireNotNull(viewModelSteps.capturedDocumentPath))
            validateDocument()
        }
    }

    private fun setImagePreview(imageUri: String) {
        val imagePrev = requireView().findViewById<ImageView>(R.id.scannedImage)
        // Saturation 0 renders the preview in grayscale while processing runs; success() clears
        // the filter to restore colour.
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        imagePrev.colorFilter = filter

        // Loads from a local file while bypassing Picasso's memory and HTTP caches, so each run
        // shows the current file rather than a cached bitmap; fit() waits for the ImageView to be
        // measured.
        Picasso.get().load(File(imageUri))
            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .fit()
            .centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.scannedImage))
    }

    private fun validateDocument() {
        // For document scans the Norrilin branch needs idProcessingResult already set by an earlier
        // step; requireNotNull throws if it is missing. Without Norrilin the scan is accepted at
        // once.
        if (idVerificationFlow.shouldUseNorrilin) {
            val instanceID = requireNotNull(viewModelSteps.idProcessingResult).instanceID
            // The backend outcome comes back later through the event observer.
            viewModel.checkLastNameNorrilin(reservationId, instanceID)
        }
        else {
            viewModel.success()
        }
    }

    private fun validateFace() {
        // Marks this run as a selfie check, so that success() calls selfPhotoSuccess.
        continueToCheckIn = true
        if (idVerificationFlow.shouldUseNorrilin) {
            // The !! relies on verifyProcessingResults having stored a non-empty path before this
            // call.
            viewModel.matchSelfieWithDocument(reservationId, capturedSelfieImagePath!!)
        }
        else {
            viewModel.success()
        }
    }

    /**
     * Only changes view model state; the state observer then calls success() or fail() to update
     * the layout.
     */
    private fun startProcess(isValid: Boolean) {
        if (!isValid) {
            viewModel.fail()
        }
        else {
            viewModel.success()
        }
    }

    private fun success() {
        // Removes the grayscale filter set in setImagePreview.
        requireView().findViewById<ImageView>(R.id.scannedImage).clearColorFilter()
        requireView().findViewById<ProgressBar>(R.id.scanningProgress).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.scanningDone).visibility = View.VISIBLE

        requireView().findViewById<TextViewPlus>(R.id.idvTitle).text =
            getIceDescription(requireContext(), "resultSuccess")
        requireView().findViewById<TextViewPlus>(R.id.idvDescription).apply {
            text = getIceDescription(requireContext(), "resultSuccessDescription")
            visibility = View.VISIBLE
        }

        // Tells the shared steps view model which step finished, based on the flag set by
        // validateFace.
        if (continueToCheckIn) {
            viewModelSteps.selfPhotoSuccess()
        }
        else {
            viewModelSteps.documentPhotoSuccess()
        }

        requireView().findViewById<TextViewPlus>(R.id.continueButton).apply {
            text = getIceDescription(requireContext(), "resultContinueButton")
            visibility = View.VISIBLE
            setOnClickListener {
                // The Continue tap returns to the previous screen in the activity back stack.
                requireActivity().supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    private fun fail() {
        requireView().findViewById<TextViewPlus>(R.id.idvTitleError).text =
            getIceDescription(requireContext(), "resultError")
        // The error text depends on whether the image came from the document flow or the selfie
        // flow.
        if (!viewModelSteps.isFromDocument) {
            requireView().findViewById<TextViewPlus>(R.id.idvDescriptionError).text =
                getIceDescription(requireContext(), "resultSelfError")
        }
        else {
            requireView().findViewById<TextViewPlus>(R.id.idvDescriptionError).text =
                getIceDescription(requireContext(), "resultDocumentError")
        }
        // Swaps the success layout for the error layout; both stay in the view, and only their
        // visibility changes.
        requireView().findViewById<LinearLayout>(R.id.successLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.errorLayout).visibility = View.VISIBLE

        requireView().findViewById<TextViewPlus>(R.id.continueButton).apply {
            visibility = View.VISIBLE
            text = getIceDescription(requireContext(), "resultErrorButton")
            setOnClickListener {
                // The back stack is popped before the steps view model learns of the failure, and
                // the failure is routed by isFromDocument, not by continueToCheckIn.
                requireActivity().supportFragmentManager.popBackStackImmediate()
                if (viewModelSteps.isFromDocument) {
                    viewModelSteps.documentPhotoFail()
                }
                else {
                    viewModelSteps.selfPhotoFail()
                }
            }
        }
    }

    /**
     * The error is shown through the child fragment manager in the idVerificationFragment
     * container under ERROR_FRAGMENT_TAG; its callback pops the activity back stack.
     */
    private fun error(title: String, message: String) {
        showError(
            childFragmentManager, R.id.idVerificationFragment, ERROR_FRAGMENT_TAG,
            title, message
        ) {
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }
    }

    private fun verifyConectivity(): Boolean {
        // Reads a stored flag that defaults to false, so without a stored value the connection
        // counts as available.
        val noConnection = getSetting(requireContext(), "connectionDown", false)
        if (noConnection) {
            showError(
                childFragmentManager, R.id.idVerificationFragment, "ERROR_TAG",
                getIceDescription(
                    requireContext(),
                    "resultConectivityError"
                ), getIceDescription(
                    requireContext(),
                    "resultConectivityErrorMessage"
                )
            ) {
                // Unlike error(), this callback finishes the whole activity instead of popping one
                // screen.
                requireActivity().finish()
            }
        }
        return noConnection
    }
}
