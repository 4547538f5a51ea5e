package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.norrilin.acuantfacecapture.FaceCaptureActivity
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlow
import com.tornelia.icedroidplus.core.mobilekey.idverification.TakeIdPictureActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take

/**
 * Runs the selfie step of ID verification. It checks camera permission, captures a photo through
 * one of two camera routes, stores the photo through the shared view model, and then swaps in
 * IdVerificationProgressOrResultFragment inside its own child container.
 */
class IdVerificationSelfPhotoFragment : Fragment(R.layout.fragment_id_verification_self_photo) {
    companion object {
        private const val BACKSTACK_NAME = "SELF_PHOTO"
        private const val ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT_TAG"
        private const val SELF_FRAGMENT_TAG = "SELF_FRAGMENT_TAG"
    }

    private val iceAllatroLogger = IceAllatroLogger()
    private lateinit var idVerificationFlow: IdVerificationFlow
    /**
     * Scoped to the activity rather than the fragment, so the captured selfie and isFromDocument
     * are shared with other fragments hosted by that activity.
     */
    internal val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(IdVerificationStepsViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement IdVerificationFlow, or this cast throws. onAttach runs
        // before onViewCreated, so the field is set before any use.
        idVerificationFlow = context as IdVerificationFlow
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the permission is already granted, the screen is set up at once. Otherwise the
        // request result callback decides whether to set up the screen or leave.
        when(ActivityCompat.checkSelfPermission(requireContext(), "android.permission.CAMERA") ==
                PackageManager.PERMISSION_GRANTED) {
            true -> initialize()
            false -> requestPermissionCallback.launch("android.permission.CAMERA")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Undoes the progress shown by the shutter click. This runs for every request code, even
        // ones this method does not handle.
        idVerificationFlow.showProgress(false)
        when (requestCode){
            // Face capture result codes: 2 = captured, 4 = cancelled
            7 -> when (resultCode) {
                2 -> {
                    // The block waits until the lifecycle is at least CREATED. take(1) makes only
                    // the first stored result hide the shutter and push the next fragment, so this
                    // happens once.
                    lifecycleScope.launchWhenCreated {
                        viewModel.storeCapturedSelfie(
                            data?.getStringExtra("outputUrl")
                        ).take(1).collect {
                            viewModel.isFromDocument = false
                            requireView().findViewById<TextViewPlus>(R.id.selfieShutterButton).visibility = View.GONE
                            showFragment(IdVerificationProgressOrResultFragment())
                        }
                    }
                }
                // Both error branches show the same retry dialog, and only the title key differs.
                4 -> error(getIceDescription(requireContext(), "selfImageCanceledError"))
                else -> error(getIceDescription(requireContext(), "selfImageError"))
            }
        }
    }

    private fun initialize() {
        // Texts come from getIceDescription keys, not from layout strings.
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoTitle).apply {
            text = getIceDescription(requireContext(), "selfImageTitle")
        }
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoDescription).apply {
            text = getIceDescription(requireContext(), "selfImageDescription")
        }
        requireView().findViewById<TextViewPlus>(R.id.selfieShutterButton).apply {
            text = getIceDescription(requireContext(), "selfImageShutterButton")
            setOnClickListener {
                // Progress is shown before the camera opens and is hidden again in both result
                // handlers.
                idVerificationFlow.showProgress(true, getIceDescription(requireContext(), "sdkOpenCameraAction"))
                takePhoto()
            }
        }
        requireView().findViewById<ImageView>(R.id.arrowBack)
            .setOnClickListener {
                // Back finishes the whole activity instead of popping a fragment.
                requireActivity().finish()
            }
    }

    private fun takePhoto() {
        // Chooses between the Norrilin face capture screen and the in-app camera screen in selfie
        // mode.
        if (idVerificationFlow.shouldUseNorrilin) {
            // The request code must stay in step with the 7 checked in onActivityResult.
            startActivityForResult(Intent(requireContext(), FaceCaptureActivity::class.java), 7)
        } else takePictureLauncher.launch(TakeIdPictureActivity.TakePictureMode.SELFIE)
    }

        /**
         * Registered as a field initializer, because registerForActivityResult must be called
         * before the fragment is started. Success stores the returned path, Failure uses the
         * generic error title, and any other result is treated as a cancellation.
         */
        private val takePictureLauncher = registerForActivityResult(
            TakeIdPictureActivity.TakePictureContract()
        ) { result ->
            idVerificationFlow.showProgress(false)
            when (result) {
                is TakeIdPictureActivity.TakePictureResult.Success -> {
                    lifecycleScope.launchWhenCreated {
                        viewModel.storeCapturedSelfie(result.path).take(1).collect {
                            viewModel.isFromDocument = false
                            requireView().findViewById<TextViewPlus>(R.id.selfieShutterButton).visibility = View.GONE
                            showFragment(IdVerificationProgressOrResultFragment())
                        }
                    }
                }
                is TakeIdPictureActivity.TakePictureResult.Failure ->
                    error(getIceDescription(requireContext(), "selfImageError"))
                else -> error(getIceDescription(requireContext(), "selfImageCanceledError"))
            }
        }

        /**
         * A denial logs the event and pops the parent manager's back stack right away, so
         * initialize is never called.
         */
        private val requestPermissionCallback = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                initialize()
            } else {
                iceAllatroLogger.error("Camera permission is denied")
                parentFragmentManager.popBackStackImmediate()
            }
        }

    /**
     * The caller picks the title, while the message is always selfImageErrorMessage. The retry
     * action calls takePhoto, so the user goes back through the same camera route.
     */
    internal fun error(title: String) {
        showError(childFragmentManager, R.id.idVerificationFragment,
            ERROR_FRAGMENT_TAG, title, getIceDescription(requireContext(), "selfImageErrorMessage")) { takePhoto() }
    }

    /**
     * Replaces whatever is in the child container and adds the change to the back stack, so a back
     * press restores this step.
     */
    internal fun showFragment(fragment: Fragment) {
        val transaction = childFragmentManager
            .beginTransaction()
            .replace(R.id.idVerificationFragment, fragment, SELF_FRAGMENT_TAG)
            .addToBackStack(BACKSTACK_NAME)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Allowing state loss lets the commit go through even when a capture result arrives after
        // the state has been saved. In that case the transaction may not survive a restore.
        transaction.commitAllowingStateLoss()
    }

    interface IdVerificationSelfieFragmentListener {
        fun successSelfPhoto()

        fun failSelfPhoto()

        fun scanningInProgressSelfPhoto()
    }
}
