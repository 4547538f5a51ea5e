/*
 * Loads a document photo from a file path on a background thread and reports the outcome as one
 * ImageEvaluationResult through the read-only image stream. There are two ways to evaluate the
 * photo. evaluateImage decodes a raw Bitmap with Picasso. evaluateImageWithNorrilin hands the path
 * to NorrilinImagePreparation and gets its result through a listener. Both methods write to the
 * same preparedImage, so if both are started, observers see whichever result is posted last. A
 * separate event stream carries navigation requests, with each one wrapped in Event.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener
import com.norrilin.acuantimagepreparation.model.NorrilinImage
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import com.squareup.picasso.Picasso

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import kotlin.concurrent.thread

class IdVerificationDocumentPhotoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The only event is a request to open the back-side photo screen.
     */
    sealed class IdVerificationActivityEvent {
        object DocumentBackSidePhotoScreen : IdVerificationActivityEvent()
    }

    /**
     * Observers must handle all three cases: one error that wraps any Throwable, and one success
     * per evaluation path.
     */
    sealed class ImageEvaluationResult {
        data class ImageEvaluationError(val error : Throwable) : ImageEvaluationResult()
        data class NorrilinImageEvaluationSuccess(val data : NorrilinImage) : ImageEvaluationResult()
        data class RawImageEvaluationSuccess(val data : Bitmap) : ImageEvaluationResult()
    }

    private val subscriptions = CompositeDisposable()
    /**
     * Kept private so that only this class can post results, while observers read the image
     * property.
     */
    private val preparedImage = MutableLiveData<ImageEvaluationResult>()

    private val eventData = MutableLiveData<Event<IdVerificationActivityEvent>>()

    val image : LiveData<ImageEvaluationResult>
        get() = preparedImage

    val event : LiveData<Event<IdVerificationActivityEvent>>
        get() = eventData

    /**
     * This uses the value setter rather than postValue, so it must be called on the main thread.
     */
    fun takeDocumentBackSidePhoto() { eventData.value = Event(IdVerificationActivityEvent.DocumentBackSidePhotoScreen) }


    /**
     * Evaluates image with Picasso library.
     *
     * @param path - path to the image which should be evaluated.
     * */
    fun evaluateImage(path : String?) {
        // A null, empty or whitespace-only path reports an error right away and starts no thread.
        if (path.isNullOrBlank()) {
            preparedImage.postValue(
                    ImageEvaluationResult.ImageEvaluationError(
                            IllegalArgumentException("Image path is empty")
                    ))
            return
        }

        // A new thread is started for each call, because Picasso's synchronous get() blocks and
        // may not run on the main thread.
        thread {
            try {
                val imageBitmap = Picasso.get().load(File(path)).get()

                // Only the case where get() returns null without throwing is handled here; decode
                // failures that throw are handled by the catch below.
                if (imageBitmap == null)
                    preparedImage.postValue(ImageEvaluationResult.ImageEvaluationError(IllegalArgumentException("Unable to decode a bitmap")))
                else {
                    preparedImage.postValue(
                            ImageEvaluationResult.RawImageEvaluationSuccess(
                                    imageBitmap
                            ))
                }
            }
            catch (throwable : Throwable) {
                // Any failure, such as a missing file or an unreadable image, is logged and then
                // forwarded to observers as an error result.
                IceLogger.e("IdVerificationDocumentPhotoViewModel", "Failed to prepare image", throwable)
                preparedImage.postValue(ImageEvaluationResult.ImageEvaluationError(throwable))
            }
        }
    }

    fun evaluateImageWithNorrilin(path : String?) {
        if (path.isNullOrBlank()) {
            preparedImage.postValue(
                    ImageEvaluationResult.ImageEvaluationError(
                            IllegalArgumentException("Image path is empty")
                    ))
            return
        }

        thread {
            try {
                // The listener may be called on a thread owned by the library, so every outcome
                // goes through postValue; only exceptions thrown synchronously by this call reach
                // the catch.
                NorrilinImagePreparation.evaluateImage(
                        this.getApplication(),
                        CroppingData(path),
                        object : EvaluateImageListener {
                            // Norrilin errors are folded into an NorrilinException whose message is
                            // "code:description".
                            override fun onError(error: Error) {
                                preparedImage.postValue(
                                    ImageEvaluationResult.ImageEvaluationError(
                                        NorrilinException("${error.errorCode}:${error.errorDescription}")
                                ))
                            }

                            // The library's image is passed on unchanged, so observers get the
                            // library's own model rather than a Bitmap.
                            override fun onSuccess(image: NorrilinImage) {
                                preparedImage.postValue(
                                    ImageEvaluationResult.NorrilinImageEvaluationSuccess(
                                        image
                                ))}
                        })
            } catch (throwable : Throwable) {
                IceLogger.e("IdVerificationDocumentPhotoViewModel", "Failed to prepare image", throwable)
                preparedImage.postValue(ImageEvaluationResult.ImageEvaluationError(throwable))
            }
        }
    }

    /**
     * Clears the composite disposable when the ViewModel is destroyed.
     */
    override fun onCleared() {
        subscriptions.clear()
    }



}
