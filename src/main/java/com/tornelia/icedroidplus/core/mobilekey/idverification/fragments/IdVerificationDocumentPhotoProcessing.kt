/*
 * Runs the front-side step of document capture. The captured bitmap is first stored through the
 * fragment's view model. Unless the flow has document processing turned off, a processor instance
 * is then created with front-side options and the same bitmap is uploaded into it.
 * frontImageUploadListener turns an upload result into the next screen: the back side, the
 * results, or a retake. Each step that resumes after waiting checks isAdded first, because the
 * fragment may be gone by then, and every branch that ends the step hides the progress indicator.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.graphics.Bitmap
import androidx.lifecycle.ViewModelProvider
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.NorrilinDocumentProcessor
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationDocumentPhotoViewModel
import kotlinx.coroutines.flow.first

/**
 * Scoped to the fragment: the front and the back screens each evaluate their own image.
 */
internal fun IdVerificationDocumentPhotoFragment.createViewModelDocumentPhoto(): IdVerificationDocumentPhotoViewModel =
    ViewModelProvider(this)[IdVerificationDocumentPhotoViewModel::class.java]

/**
 * Keeps the confirmed front image with the reservation, then either shows the result (capture
 * only) or creates a document instance and uploads the front into it; the upload's classification
 * reaches [frontImageUploadListener].
 */
internal suspend fun processFrontImageAsync(
    materialThis: IdVerificationDocumentPhotoFragment,
    capturedFrontImage: Bitmap,
) {
    // The flow is read once here and reused inside the later callback.
    val flow = materialThis.idVerificationFlow
    // first() suspends until the store flow emits once and keeps only that value; a null path
    // means the image could not be stored.
    val storedPath = materialThis.getViewModel().storeCapturedDocument(capturedFrontImage).first()
    // The fragment may have been removed while this function was suspended; returning here avoids
    // touching a detached fragment and leaves the progress indicator as it was.
    if (!materialThis.isAdded) return
    // A failed store ends the step with the generic document error before any processing starts.
    if (storedPath == null) {
        flow.showProgress(false)
        materialThis.documentError()
        return
    }
    // With processing off, the stored image is the whole result; isFromDocument is set on the view
    // model before the result screen is shown.
    if (!flow.shouldUseNorrilin) {
        flow.showProgress(false)
        materialThis.getViewModel().isFromDocument = true
        materialThis.showFragment(IdVerificationProgressOrResultFragment())
        return
    }
    // isRetrying copies the fragment's flag, which the classification-error retry below sets to
    // true before the photo is taken again.
    val idOptions = IdOptions().apply {
        cardSide = CardSide.Front
        isHealthCard = false
        isRetrying = materialThis.isRetrying
    }
    // The callback may arrive after the fragment is gone, so it checks isAdded first. A missing
    // instance id or any error ends with the document error. Otherwise the id is kept on the
    // fragment, and the same bitmap is uploaded with the same options.
    NorrilinDocumentProcessor.createInstance(idOptions, CreateInstanceListener { instanceId, error ->
        if (!materialThis.isAdded) return@CreateInstanceListener
        if (error != null || instanceId == null) {
            flow.showProgress(false)
            materialThis.documentError()
        } else {
            materialThis.documentInstanceID = instanceId
            materialThis.uploadFrontImageNorrilin(instanceId, IdData().apply { image = capturedFrontImage }, idOptions)
        }
    })
}

/**
 * After the front upload: a document with a back side asks for it, any other goes on to its data.
 * A front that could not be classified is taken again, flagged as a retry.
 */
internal fun frontImageUploadListener(fragment: IdVerificationDocumentPhotoFragment): UploadImageListener =
    object : UploadImageListener {
        // The branches are tested in order: an error wins over everything, then a missing
        // classification, then the back-side check. Only a classified front that needs no back
        // goes on to the results.
        override fun imageUploaded(error: Error?, classification: Classification?) {
            if (!fragment.isAdded) return
            when {
                error != null -> {
                    fragment.idVerificationFlow.showProgress(false)
                    fragment.documentError()
                }
                classification == null -> {
                    fragment.idVerificationFlow.showProgress(false)
                    // requireContext comes after the isAdded check above, so the fragment still
                    // has a context here.
                    val context = fragment.requireContext()
                    fragment.error(
                        getIceDescription(context, "documentClassificationError"),
                        getIceDescription(context, "documentClassificationErrorDescription"),
                    ) {
                        // The retry action raises isRetrying before retaking, so the next front
                        // upload is created with isRetrying = true.
                        fragment.isRetrying = true
                        fragment.takePhoto()
                    }
                }
                // isBackSideRequired only ever receives a non-null classification here, because
                // the null case is caught by the branch above.
                fragment.isBackSideRequired(classification) -> {
                    fragment.idVerificationFlow.showProgress(false)
                    fragment.getViewModelDocumentPhoto().takeDocumentBackSidePhoto()
                }
                else -> fragment.getProcessingResultsNorrilin()
            }
        }
    }

/**
 * Shows the generic document error with no action attached, unlike the classification error, which
 * offers a retake.
 */
private fun IdVerificationDocumentPhotoFragment.documentError() {
    error(getIceDescription(requireContext(), "documentError"), getIceDescription(requireContext(), "documentErrorDescription"))
}
