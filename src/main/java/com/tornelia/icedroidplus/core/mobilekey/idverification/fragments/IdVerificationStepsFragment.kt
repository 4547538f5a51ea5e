/*
 * Shows the two-step identity check (document photo, then self photo) and drives it from an
 * activity-scoped IdVerificationStepsViewModel. The start button asks the view model for a
 * document photo, and the view model's events open the matching photo fragment on top of this one.
 * Results arrive through the two photo-fragment listener interfaces implemented here and are
 * forwarded to the view model. State changes then either request the same photo again or mark a
 * step done and rebind the start button to the next action, ending in the host's
 * finishIdValidationButtonClicked. The host activity must implement both IdVerificationFlow and
 * IdVerificationStepsFragmentListener.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlow
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel

class IdVerificationStepsFragment: Fragment(R.layout.fragment_id_verification_steps),
    IdVerificationDocumentPhotoFragment.IdVerificationDocumentFragmentListener,
    IdVerificationSelfPhotoFragment.IdVerificationSelfieFragmentListener {
    /**
     * Elapsed-realtime of the last accepted tap. Both the handler set in initialize and the one
     * set in success read and update it, so a tap less than 1000 ms after the previous accepted
     * tap is ignored, whichever handler is bound. Example: a tap accepted at 5000 means a tap at
     * 5800 is dropped and a tap at 6000 runs.
     */
    private var lastClickTime: Long = 0
    /**
     * Set in onAttach and read by the view model factory, so the view model must not be touched
     * before attach.
     */
    private lateinit var idVerificationFlow: IdVerificationFlow
    private lateinit var listener: IdVerificationStepsFragmentListener
    /**
     * Lazy because the factory reads idVerificationFlow and requireContext(). Those are only
     * available after onAttach, so the view model must not be built before then.
     * Scoped to the activity, where the photo and result fragments look the same instance up.
     */
    private val viewModel: IdVerificationStepsViewModel by lazy {
        ViewModelProvider(requireActivity(), object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return IdVerificationStepsViewModel(
                    idVerificationFlow.reservationId,
                    IceApp.get(requireContext()).iceAllatroGlue.mobileKeyStatePersister,
                    requireActivity().application
                ) as T
            }
        }).get(IdVerificationStepsViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an IdVerificationFlow fails here with a ClassCastException, before
        // the listener check below runs.
        idVerificationFlow = context as IdVerificationFlow
        if (context !is IdVerificationStepsFragmentListener)
            throw RuntimeException("$context must implement IdVerificationStepsFragmentListener")
        listener = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Labels and the start button are bound before the observers start, so a state delivered
        // on observe finds its views already set up.
        initialize()
        observeStates()
        observeEvents()
    }

    override fun successDocumentPhoto() {
        viewModel.documentPhotoSuccess()
    }

    override fun failDocumentPhoto() {
        viewModel.documentPhotoFail()
    }

    override fun scanningInProgressDocumentPhoto() {
        viewModel.scanningDocumentInProgress()
    }

    override fun successSelfPhoto() {
        viewModel.selfPhotoSuccess()
    }

    override fun failSelfPhoto() {
        viewModel.selfPhotoFail()
    }

    override fun scanningInProgressSelfPhoto() {
        viewModel.scanningSelfInProgress()
    }

    private fun initialize() {
        //Labels
        requireView().findViewById<TextViewPlus>(R.id.idvTitle).text = getIceDescription(requireContext(), "stepsTitle");
        requireView().findViewById<TextViewPlus>(R.id.idvDescription).text = getIceDescription(requireContext(), "stepsDescription");
        requireView().findViewById<TextViewPlus>(R.id.requisiteOneTitle).text = getIceDescription(requireContext(), "stepsRequisiteOneTitle");
        requireView().findViewById<TextViewPlus>(R.id.requisiteOneSubtitle).text = getIceDescription(requireContext(), "stepsRequisiteOneSubtitle");
        requireView().findViewById<TextViewPlus>(R.id.requisiteTwoTitle).text = getIceDescription(requireContext(), "stepsRequisiteTwoTitle");
        requireView().findViewById<TextViewPlus>(R.id.requisiteTwoSubtitle).text = getIceDescription(requireContext(), "stepsRequisiteTwoSubtitle");

        //Actions
        requireView().findViewById<ImageView>(R.id.arrowBack).setOnClickListener {
            requireActivity().finish()
        }

        requireView().findViewById<TextViewPlus>(R.id.startButton).also {
            it.text = getIceDescription(requireContext(), "stepsStartButton")
            it.setOnClickListener {
                // Taps that come too soon are dropped here, so one double tap cannot request two
                // document photos.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1_000) return@setOnClickListener
                lastClickTime = SystemClock.elapsedRealtime()
                viewModel.takeDocumentPhoto()
            }
        }
    }

    private fun observeStates() {
        // Tied to the view's lifecycle, so updates stop when the view is destroyed. A null state
        // is ignored, and states other than the four below change nothing.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            state?.let {
                when (state) {
                    IdVerificationStepsViewModel.IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_SUCCESS -> {
                        success(requireView().findViewById(R.id.loaderStep1), requireView().findViewById(R.id.resultStep1), getIceDescription(requireContext(), "stepsRequisiteOneContinueButton"), viewModel::takeSelfPhoto)

                    }
                    // On a failed document scan, the same photo is requested again at once and the
                    // step UI is not changed.
                    IdVerificationStepsViewModel.IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_FAIL -> viewModel.takeDocumentPhoto()
                    IdVerificationStepsViewModel.IdVerificationStepsState.SCANNING_SELF_PHOTO_SUCCESS -> {
                        // Step 1 is marked done again here, so both steps show success whenever
                        // this state is rendered.
                        updatePreviousSteps();
                        //MostrarSuccess
                        success(requireView().findViewById(R.id.loaderStep2), requireView().findViewById(R.id.resultStep2), getIceDescription(requireContext(), "stepsRequisiteTwoContinueButton"), listener::finishIdValidationButtonClicked)
                    }
                    IdVerificationStepsViewModel.IdVerificationStepsState.SCANNING_SELF_PHOTO_FAIL -> viewModel.takeSelfPhoto()
                    else -> {}
                }
            }
        })
    }

    private fun observeEvents() {
        // Observed against the fragment's own lifecycle. A screen opens only when
        // contentIfNotHandled gives a value, and only the two photo-screen events open anything.
        viewModel.event.observe(this, Observer{ event ->
            event?.contentIfNotHandled?.let { activityEvent ->
                if (activityEvent == IdVerificationStepsViewModel.IdVerificationActivityEvent.DocumentPhotoScreen) showFragment(IdVerificationDocumentPhotoFragment())
                if (activityEvent == IdVerificationStepsViewModel.IdVerificationActivityEvent.SelfPhotoScreen) showFragment(IdVerificationSelfPhotoFragment())
            }
        })
    }

    /**
     * Replaces the start button's click handler with the next action. The new handler keeps the
     * button's 1-second tap guard.
     */
    private fun success(progressBar: ProgressBar, resultImage: ImageView, buttonText: String, successCallback: () -> Unit) {
        // Swaps the step's spinner for the success icon and makes the start button visible with
        // the next step's text.
        progressBar.visibility = View.INVISIBLE
        resultImage.setBackgroundResource(R.drawable.ic_success)

        requireView().findViewById<TextViewPlus>(R.id.startButton).also {
            it.visibility = View.VISIBLE
            it.text = buttonText
            it.setOnClickListener {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1_000) return@setOnClickListener
                lastClickTime = SystemClock.elapsedRealtime()
                successCallback()
            }
        }
    }

    private fun updatePreviousSteps() {
        requireView().findViewById<ProgressBar>(R.id.loaderStep1).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.resultStep1).setBackgroundResource(R.drawable.ic_success)
    }

    private fun showFragment(fragmentToShow: Fragment) {
        // add (not replace) keeps this fragment underneath, and the back-stack entry means Back
        // removes the photo fragment and returns here. Both photo fragments use the same tag.
        parentFragmentManager
            .beginTransaction()
            .add(R.id.idValidationFragment, fragmentToShow, ID_VERIFICATION_PHOTO_FRAGMENT_TAG)
            .addToBackStack(ID_VERIFICATION_PHOTO_FRAGMENT_TAG)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Must be implemented by the host activity and is checked in onAttach. Its one method is
     * called when the button is tapped after the self photo succeeds.
     */
    interface IdVerificationStepsFragmentListener {
        fun finishIdValidationButtonClicked()
    }

    companion object {
        const val ID_VERIFICATION_PHOTO_FRAGMENT_TAG = "ID_VERIFICATION_FRAGMENT_TAG"
    }
}
