/*
 * Runs the capture, quality check and upload of an identity document's front and back photos, in a
 * fragment hosted by an activity that implements IdVerificationFlow. A photo comes back either
 * from the Norrilin camera through onActivityResult or from TakeIdPictureActivity through
 * takePictureLauncher, goes to IdVerificationDocumentPhotoViewModel for evaluation, and returns
 * through its image LiveData to validateImage, which shows either the confirm screen or the retake
 * screen. Confirming a front image hands it to processFrontImageAsync; confirming a back image
 * uploads it and fetches the processing result into the shared IdVerificationStepsViewModel. Each
 * side is its own instance of this fragment, and the front-side instance opens the back-side
 * instance in its child container. The flags backSideRequired, frontCaptured and
 * documentInstanceID carry the side and document across instances and across state restore.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.norrilin.acuantcamera.camera.NorrilinCameraActivity
import com.norrilin.acuantcamera.camera.NorrilinCameraOptions
import com.norrilin.acuantcamera.constant.Constants
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.NorrilinDocumentProcessor
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlow
import com.tornelia.icedroidplus.core.mobilekey.idverification.TakeIdPictureActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationDocumentPhotoViewModel
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationStepsViewModel

class IdVerificationDocumentPhotoFragment : Fragment(R.layout.fragment_id_verification_document_photo) {

    companion object {
        private const val BACKSTACK_NAME = "DOCUMENT_PHOTO"
        private const val DOCUMENT_FRAGMENT_TAG = "DOCUMENT_FRAGMENT_TAG"
        private const val ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT_TAG"

        private const val SHARPNESS_THRESHOLD = 50 // if the result is lower than this value we consider image blurry
        private const val GLARE_THRESHOLD = 50 // if the result is lower than this value we consider image glaring
    }

    /**
     * When true, this instance shows the back-side screen in initialize; it is set only on the
     * instance created for DocumentBackSidePhotoScreen.
     */
    private var backSideRequired = false
    /**
     * Read when an evaluated image arrives: false means the image is the front side, so a
     * back-side instance sets it to true before it is shown.
     */
    internal var frontCaptured = false
    /**
     * Passed as the instance id to both Norrilin upload and getData, and copied into the back-side
     * fragment, so both sides refer to the same document.
     */
    internal var documentInstanceID: String? = null

    /**
     * Both quality flags start true and are recomputed in validateImage for each evaluated image
     * before they decide between success and failure.
     */
    private var isBlurry = true
    private var hasGlare = true
    internal var isRetrying = false
    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * IdVerificationFlow fails with a ClassCastException at attach time.
     */
    internal lateinit var idVerificationFlow: IdVerificationFlow
    /**
     * Not saved in onSaveInstanceState, so a barcode from the Norrilin camera is lost if the
     * fragment is recreated before the back image is uploaded.
     */
    private var capturedBarcodeString: String? = null

    private val iceAllatroLogger = IceAllatroLogger()

    /**
     * Scoped to the activity, so every fragment instance in the flow shares this model; it is lazy
     * and must first be read only after the fragment is attached.
     */
    private val viewModel: IdVerificationStepsViewModel by lazy {
        ViewModelProvider(requireActivity())[IdVerificationStepsViewModel::class.java]
    }

    private val viewModelDocumentPhoto: IdVerificationDocumentPhotoViewModel by lazy { createViewModelDocumentPhoto() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        idVerificationFlow = context as IdVerificationFlow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the flags written in onSaveInstanceState; on a first launch the bundle is null
        // and the defaults set by the creator stay in place.
        savedInstanceState?.let {
            backSideRequired = it.getBoolean("backSideRequired")
            frontCaptured = it.getBoolean("frontCaptured")
            documentInstanceID = it.getString("documentInstanceID")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("backSideRequired", backSideRequired)
        outState.putBoolean("frontCaptured", frontCaptured)
        outState.putString("documentInstanceID", documentInstanceID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without camera permission the screen setup is deferred to requestPermissionCallback,
        // which runs initialize and observeEvents only if the user grants it.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initialize()
            observeEvents()
        } else {
            requestPermissionCallback.launch(Manifest.permission.CAMERA)
        }

        // Registered whether or not permission is granted; if the LiveData already holds a value,
        // this new observer receives it at once, so a recreated view shows the last evaluated
        // image again.
        viewModelDocumentPhoto.image.observe(viewLifecycleOwner) { result ->
            idVerificationFlow.showProgress(false)
            validateImage(result, isFrontImage = !frontCaptured)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is the code takePhoto passes to startActivityForResult for the Norrilin
        // camera. Any other request code or result code only clears the progress indicator.
        if (requestCode == 1 && resultCode == 1) {
            // The barcode is kept so that uploadBackImageNorrilin can send it with the back image.
            // The non-Norrilin camera path resets it to null.
            capturedBarcodeString = data?.getStringExtra(Constants.NORRILIN_EXTRA_PDF417_BARCODE)
            idVerificationFlow.showProgress(true, getText("sdkCropImageAction"))
            viewModelDocumentPhoto.evaluateImageWithNorrilin(path = data?.getStringExtra(Constants.NORRILIN_EXTRA_IMAGE_URL))
        } else {
            idVerificationFlow.showProgress(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any progress indicator the fragment started, since camera, upload and processing
        // callbacks may still have it showing.
        idVerificationFlow.showProgress(false)
    }

    private fun initialize() {
        // Picks the text and buttons for the side this instance handles; the back-side screen also
        // hides the back arrow.
        if (!backSideRequired) {
            setScreenFrontImage()
        } else {
            setScreenBackImage()
        }
    }
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created; a denial pops this fragment off the parent back stack.
     */
    private val requestPermissionCallback =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                initialize()
                observeEvents()
            } else {
                iceAllatroLogger.error("Camera permission is denied")
                parentFragmentManager.popBackStackImmediate()
            }
        }

    private fun observeEvents() {
        // Observed with the fragment itself as owner, not the view lifecycle; contentIfNotHandled
        // makes each event act once even if it is delivered again.
        viewModelDocumentPhoto.event.observe(this) { event ->
            event?.contentIfNotHandled?.let {
                when (it) {
                    // Fragment needs to open document back side photo screen
                    IdVerificationDocumentPhotoViewModel.IdVerificationActivityEvent.DocumentBackSidePhotoScreen -> {
                        val idVerificationDocumentPhotoFragment =
                            IdVerificationDocumentPhotoFragment().apply {
                                backSideRequired = true
                                frontCaptured = true
                                documentInstanceID = this@IdVerificationDocumentPhotoFragment.documentInstanceID
                            }
                        showFragment(idVerificationDocumentPhotoFragment)
                    }
                }
            }
        }
    }

    private val takePictureLauncher =
        registerForActivityResult(TakeIdPictureActivity.TakePictureContract()) { result ->
            capturedBarcodeString = null
            when (result) {
                is TakeIdPictureActivity.TakePictureResult.Success -> {
                    idVerificationFlow.showProgress(true, getText("sdkCropImageAction"))
                    viewModelDocumentPhoto.evaluateImage(result.path)
                }
                is TakeIdPictureActivity.TakePictureResult.Failure -> {
                    idVerificationFlow.showProgress(false)
                    // A failed capture shows the retake screen with no preview image.
                    failedImage(null)
                }
                else -> {
                    // Any other result only clears the progress that the shutter button showed.
                    idVerificationFlow.showProgress(false)
                }
            }
        }

    private fun setScreenFrontImage() {
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoTitle).apply {
            text = getText("documentFrontImageTitle")
        }
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoDescription).apply {
            text = getText("documentFrontImageDescription")
        }
        requireView().findViewById<TextViewPlus>(R.id.shutterButton).apply {
            text = getText("documentFrontImageShutterButton")
            setOnClickListener {
                idVerificationFlow.showProgress(true, getText("sdkOpenCameraAction"))
                takePhoto()
            }
        }
        requireView().findViewById<ImageView>(R.id.arrowBack).apply {
            setOnClickListener {
                // On the front-side screen the back arrow leaves the whole activity rather than
                // popping a fragment.
                requireActivity().finish()
            }
        }
    }

    private fun setScreenBackImage() {
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoTitle).apply {
            text = getText("documentBackImageTitle")
        }
        requireView().findViewById<TextViewPlus>(R.id.idvTakePhotoDescription).apply {
            text = getText("documentBackImageDescription")
        }
        requireView().findViewById<TextViewPlus>(R.id.shutterButton).apply {
            text = getText("documentBackImageShutterButton")
            setOnClickListener {
                idVerificationFlow.showProgress(true, getText("sdkOpenCameraAction"))
                takePhoto()
            }
        }
        requireView().findViewById<ImageView>(R.id.arrowBack).apply {
            visibility = View.GONE
        }
    }

    internal fun takePhoto() {
        // The Norrilin path returns through onActivityResult. The other path returns through
        // takePictureLauncher.
        if (idVerificationFlow.shouldUseNorrilin) {
            val intent = Intent(requireContext(), NorrilinCameraActivity::class.java).apply {
                putExtra(
                    Constants.NORRILIN_EXTRA_CAMERA_OPTIONS,
                    NorrilinCameraOptions.DocumentCameraOptionsBuilder()
                        .setAllowBox(true)
                        .setAutoCapture(false)
                        .build(),
                )
            }
            // The request code 1 here is the one onActivityResult checks; if either is changed,
            // the other must be changed to match.
            startActivityForResult(intent, 1)
        } else {
            takePictureLauncher.launch(TakeIdPictureActivity.TakePictureMode.DOCUMENT)
        }
    }

    private fun validateImage(
        prepResult: IdVerificationDocumentPhotoViewModel.ImageEvaluationResult,
        isFrontImage: Boolean,
    ) {
        if (prepResult !is IdVerificationDocumentPhotoViewModel.ImageEvaluationResult.ImageEvaluationError) {
            if (prepResult is IdVerificationDocumentPhotoViewModel.ImageEvaluationResult.NorrilinImageEvaluationSuccess) {
                // Example: sharpness 40 gives 40 < 50, so isBlurry is true and the retake screen
                // shows with that image as preview; sharpness 80 and glare 60 both clear the
                // thresholds and lead to successfulImage.
                isBlurry = prepResult.data.sharpness < SHARPNESS_THRESHOLD
                hasGlare = prepResult.data.glare < GLARE_THRESHOLD

                if (isBlurry || hasGlare) {
                    failedImage(prepResult.data.image)
                } else {
                    successfulImage(prepResult.data.image, isFrontImage)
                }
            } else if (prepResult is IdVerificationDocumentPhotoViewModel.ImageEvaluationResult.RawImageEvaluationSuccess) {
                // Images from the non-Norrilin camera carry no quality scores, so they are always
                // accepted here.
                isBlurry = false
                hasGlare = false
                successfulImage(prepResult.data, isFrontImage)
            } else {
                // no image, this should be an error
                failedImage(null)
            }
        } else {
            // The evaluation error is logged with its throwable, and the user sees the same retake
            // screen as for a blurry image, without a preview.
            iceAllatroLogger.error(message = "Image processing failed", throwable = prepResult.error)
            failedImage(null)
        }
    }

    /**
     * Switches to the confirm screen: the failure layout and retake block are hidden, and Retake
     * and Continue buttons appear; isFrontImage is captured in the Continue listener, so confirm
     * later uploads the side that was shown.
     */
    private fun successfulImage(
        preview: Bitmap?,
        isFrontImage: Boolean,
    ) {
        showResult()
        requireView().findViewById<LinearLayout>(R.id.buttons)?.apply {
            visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.layoutFailedPhoto)?.apply {
            visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.actionBarCapturedImage)?.apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<TextViewPlus>(R.id.button)?.apply {
            text = getText("documentRetakeButton")
            setOnClickListener { takePhoto() }
        }
        requireView().findViewById<TextViewPlus>(R.id.confirmButton)?.apply {
            text = getText("documentContinueButton")
            visibility = View.VISIBLE
            setOnClickListener { confirm(isFrontImage) }
        }
        setImagePreview(preview)
    }

    /**
     * Switches to the retake screen, hiding both the shutter button and the confirm bar so only
     * the retake button leads onward; preview may be null when there is no image to show.
     */
    private fun failedImage(preview: Bitmap?) {
        showResult()
        requireView().findViewById<LinearLayout>(R.id.actionBarCapturedImage).apply {
            visibility = View.GONE
        }
        requireView().findViewById<TextViewPlus>(R.id.shutterButton).apply {
            visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.buttons)?.apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.layoutFailedPhoto).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<TextViewPlus>(R.id.retakePhotoTitle).apply {
            text = getText("documentFailedTitle")
        }
        requireView().findViewById<TextViewPlus>(R.id.retakePhotoDescription).apply {
            text = getText("documentFailedDescription")
        }
        requireView().findViewById<TextViewPlus>(R.id.retakeButton).apply {
            text = getText("documentFailedRetakeButton")
            visibility = View.VISIBLE
            setOnClickListener {
                // Resets the retry flag before opening the camera again.
                isRetrying = false
                takePhoto()
            }
        }
        setImagePreview(preview)
    }

    private fun showResult() {
        // Shared by the success and failure screens: it replaces the background and hides the
        // capture instructions and the back arrow.
        requireView().findViewById<ImageView>(R.id.backgroundImg).apply {
            setImageResource(R.drawable.id_verification_photo_confirmation_bg)
        }
        requireView().findViewById<LinearLayout>(R.id.layoutDescription).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.arrowBack).apply {
            visibility = View.GONE
        }
    }

    private fun confirm(isFront: Boolean) {
        // reading bitmap when we confirmed an image
        val currentBitmap =
            when (val preparationResult = viewModelDocumentPhoto.image.value) {
                is IdVerificationDocumentPhotoViewModel.ImageEvaluationResult.NorrilinImageEvaluationSuccess -> preparationResult.data.image
                is IdVerificationDocumentPhotoViewModel.ImageEvaluationResult.RawImageEvaluationSuccess -> preparationResult.data
                else -> null
            }

        // With no stored image, the user gets a classification error instead of an upload.
        if (currentBitmap == null) {
            idVerificationFlow.showProgress(false)
            error(getText("documentClassificationError"), getText("documentClassificationErrorDescription"))
            return
        }

        if (isFront) {
            processFrontImage(currentBitmap)
        } else {
            // The back image always goes to the Norrilin upload, whichever camera took it.
            uploadBackImageNorrilin(currentBitmap)
        }
    }

    private fun processFrontImage(capturedFrontImage: Bitmap) {
        idVerificationFlow.showProgress(true, getText("sdkClassifyImageAction"))
        // launchWhenCreated runs the block only while the lifecycle is at least CREATED and
        // suspends it otherwise.
        lifecycleScope.launchWhenCreated {
            processFrontImageAsync(materialThis = this@IdVerificationDocumentPhotoFragment, capturedFrontImage = capturedFrontImage)
        }
    }

    /**
     * Shows upload progress and sends the front image to Norrilin, with the listener built by
     * frontImageUploadListener for this fragment to handle the reply.
     */
    internal fun uploadFrontImageNorrilin(
        instanceId: String,
        idData: IdData,
        idOptions: IdOptions,
    ) {
        idVerificationFlow.showProgress(true, getText("sdkUploadImageAction"))
        NorrilinDocumentProcessor.uploadImage(instanceId, idData, idOptions, frontImageUploadListener(this))
    }

    private fun uploadBackImageNorrilin(capturedBackImage: Bitmap) {
        idVerificationFlow.showProgress(true, getText("sdkUploadImageAction"))
        val idOptions =
            IdOptions().apply {
                cardSide = CardSide.Back
                isHealthCard = false
                isRetrying = false
            }

        val idData =
            IdData().apply {
                image = capturedBackImage
                // Carries the barcode read by the Norrilin camera for this capture, or null when
                // the other camera path was used.
                barcodeString = capturedBarcodeString
            }

        NorrilinDocumentProcessor.uploadImage(
            documentInstanceID,
            idData,
            idOptions,
            object : UploadImageListener {
                override fun imageUploaded(uploadError: Error?, classification: Classification?) {
                    // A successful upload goes straight on to fetching processing results for the
                    // same documentInstanceID; an error is shown only while the fragment is still
                    // attached.
                    if (uploadError == null) {
                        getProcessingResultsNorrilin()
                    } else {
                        if (this@IdVerificationDocumentPhotoFragment.isAdded) {
                            idVerificationFlow.showProgress(false)
                            error(getText("documentError"), getText("documentErrorDescription"))
                        }
                    }
                }
            },
        )
    }

    /**
     * Fetches the processing result for documentInstanceID; only an IDResult that has data field
     * references counts as success, and every other outcome hides progress and shows an error.
     */
    internal fun getProcessingResultsNorrilin() {
        NorrilinDocumentProcessor.getData(documentInstanceID, false, object : GetDataListener {
            override fun processingResultReceived(result: ProcessingResult?) {
                // The callback can arrive after the fragment is detached, so nothing is touched
                // unless it is still added.
                if (isAdded) {
                    if (result != null && result.error == null) {
                        if (result is IDResult && result.fields != null && result.fields.dataFieldReferences != null) {
                            val photo = result.fields.dataFieldReferences.filter { it.key == "Photo" && it.type == "uri" }.map { it.value }.firstOrNull()
                            idVerificationFlow.showProgress(false)
                            // The result is put in the activity-scoped model, with isFromDocument
                            // set, before the result fragment is shown, so that fragment can read
                            // it from the shared model.
                            getViewModel().idProcessingResult = result
                            getViewModel().isFromDocument = true
                            requireView().findViewById<LinearLayout>(R.id.actionBarCapturedImage).apply {
                                visibility = View.GONE
                            }
                            requireView().findViewById<LinearLayout>(R.id.buttons).apply {
                                visibility = View.GONE
                            }
                            showFragment(IdVerificationProgressOrResultFragment())
                        } else {
                            idVerificationFlow.showProgress(false)
                            error(getText("documentError"), getText("documentErrorDescription"))
                        }
                    } else {
                        idVerificationFlow.showProgress(false)
                        // A null result gets a fixed message; a result with an error shows that
                        // error's description.
                        error(
                            getText("documentError"),
                            if (result != null) result.error.errorDescription else "Could not get connect image data",
                        )
                    }
                }
            }
        })
    }

    /**
     * Returns true if any supported image entry has Light equal to 0 and Side equal to 1; for
     * example entries with Side 0 and Side 1, both Light 0, give true. A null classification, type
     * or list gives false.
     */
    internal fun isBackSideRequired(classification: Classification?): Boolean {
        // checking Norrilin classification result if back of ID is required
        var isRequired = false
        if (classification?.type != null && classification.type.supportedImages != null) {
            classification.type.supportedImages.forEach { item ->
                if ((item as Map<String, Any?>)["Light"] == 0 && item["Side"] == 1) {
                    isRequired = true
                }
            }
        }
        return isRequired
    }

    private fun setImagePreview(bitmap: Bitmap?) {
        // The preview is fitted and made visible even when bitmap is null, which leaves the image
        // view empty.
        requireView().findViewById<ImageView>(R.id.confirmationImage)
            .apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
        requireView().findViewById<ImageView>(R.id.confirmationImage).setImageBitmap(bitmap)
        requireView().findViewById<ImageView>(R.id.confirmationImage).visibility = View.VISIBLE
    }

    /**
     * Shows the error in the child container only while attached; when the error screen's action
     * fires, the caller's callback runs and then the child back stack is popped to remove it.
     */
    internal fun error(title: String, message: String, callback: () -> Unit = {}) {
        if (isAdded) {
            showError(childFragmentManager, R.id.idVerificationFragment, ERROR_FRAGMENT_TAG, title, message) {
                callback()
                childFragmentManager.popBackStackImmediate()
            }
        }
    }

    internal fun showFragment(fragment: Fragment) {
        if (isAdded) {
            // Replaces the child container's content and adds the change to the back stack;
            // commitAllowingStateLoss lets late SDK callbacks commit after state is saved, at the
            // cost that the change may be lost on restore.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.idVerificationFragment, fragment, DOCUMENT_FRAGMENT_TAG)
                .addToBackStack(BACKSTACK_NAME)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Returns an empty string once detached, so callbacks that arrive late do not fail in
     * requireContext.
     */
    private fun getText(key: String): String {
        return if (isAdded) {
            getIceDescription(requireContext(), key)
        } else {
            ""
        }
    }

    interface IdVerificationDocumentFragmentListener {
        fun scanningInProgressDocumentPhoto()

        fun failDocumentPhoto()

        fun successDocumentPhoto()
    }

    /**
     * Both accessors return the lazy view models, so the first call creates them; they must be
     * called only while the fragment is attached to its activity.
     */
    internal fun getViewModel(): IdVerificationStepsViewModel {
        return viewModel
    }

    internal fun getViewModelDocumentPhoto(): IdVerificationDocumentPhotoViewModel {
        return viewModelDocumentPhoto
    }
}
