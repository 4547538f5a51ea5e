/*
 * Tracks the ID-verification steps for one reservation and stores the captured images for it. Step
 * results go into a LiveData state, and requests to open a camera screen go out as Event-wrapped
 * LiveData values for the activity to observe. Each store call runs on the IO dispatcher. It
 * writes the image into a per-reservation folder under the app's files directory and records it
 * with the flow-state persister. It then emits the saved path, or null on failure, on a replaying
 * shared flow and also keeps that path in a read-only property. The picture activity's temp-file
 * cleanup runs only when a store succeeds; failures are only logged.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.idverification.TakeIdPictureActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationCapturedIdAttachment
import io.reactivex.disposables.CompositeDisposable
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The reservation id names both the attachment folder and the files inside it, and it is the key
 * under which the persister saves each attachment.
 */
internal class IdVerificationStepsViewModel(private val reservationId:String,private val reservationStatePersister: MobileKeyFlowStatePersister, application: Application) :
    AndroidViewModel(application) {

    var isFromDocument:Boolean = false

    private val subscriptions = CompositeDisposable()

    private val mutableState = MutableLiveData<IdVerificationStepsState>()
    private val mutableEvent = MutableLiveData<Event<IdVerificationActivityEvent>>()

    val state: LiveData<IdVerificationStepsState> = mutableState
    val event: LiveData<Event<IdVerificationActivityEvent>> = mutableEvent

    /**
     * Reset to null when a store starts, then set from the background coroutine to the saved path,
     * or to null if the store failed; only this class can write it.
     */
    var capturedDocumentPath:String? = null
        private set
    var capturedSelfiePath:String? = null
        private set

    var idProcessingResult: IDResult? = null


    /**
     * Three states for each capture (in progress, success, fail) plus a final processed state; the
     * setters below post all but the processed state.
     */
    enum class IdVerificationStepsState {
        SCANNING_DOCUMENT_PHOTO_SUCCESS, SCANNING_DOCUMENT_PHOTO_FAIL, SCANNING_DOCUMENT_PHOTO_IN_PROGRESS,
        SCANNING_SELF_PHOTO_SUCCESS, SCANNING_SELF_PHOTO_FAIL, SCANNING_SELF_PHOTO_IN_PROGRESS,

        SCANNING_PROCESSED
    }

    sealed class IdVerificationActivityEvent {
        object DocumentPhotoScreen : IdVerificationActivityEvent()
        object SelfPhotoScreen : IdVerificationActivityEvent()
    }

    /**
     * These setters assign LiveData.value, so they must be called on the main thread.
     */
    fun documentPhotoSuccess() {
        mutableState.value =
            IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_SUCCESS
    }

    fun documentPhotoFail() {
        mutableState.value =
            IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_FAIL
    }

    fun scanningDocumentInProgress() {
        mutableState.value =
            IdVerificationStepsState.SCANNING_DOCUMENT_PHOTO_IN_PROGRESS
    }

    fun selfPhotoSuccess() {
        mutableState.value = IdVerificationStepsState.SCANNING_SELF_PHOTO_SUCCESS
    }

    fun selfPhotoFail() {
        mutableState.value = IdVerificationStepsState.SCANNING_SELF_PHOTO_FAIL
    }

    fun scanningSelfInProgress() {
        mutableState.value =
            IdVerificationStepsState.SCANNING_SELF_PHOTO_IN_PROGRESS
    }

    /**
     * Each request is a new Event instance, so a repeated tap posts a fresh value rather than the
     * same one again.
     */
    fun takeDocumentPhoto() {
        mutableEvent.value = Event(IdVerificationActivityEvent.DocumentPhotoScreen)
    }

    fun takeSelfPhoto() {
        mutableEvent.value = Event(IdVerificationActivityEvent.SelfPhotoScreen)
    }
    /**
     * Returns at once; the flow's replay of 1 lets a collector that subscribes after the coroutine
     * finishes still get the path, and tryEmit always succeeds with that buffer.
     */
    fun storeCapturedSelfie(path: String?):Flow<String?>{
        val capturedFilePathFlow: MutableSharedFlow<String?> = MutableSharedFlow(replay = 1)
        capturedSelfiePath = null
        viewModelScope.launch(Dispatchers.IO) {
            val capturedPhotoFile = buildAttachmentPathForReservation("CapturedSelfiePhoto")
            // Deleting first means a blank path or a failed copy leaves no earlier selfie on disk
            // for this reservation.
            capturedPhotoFile.delete()
            val runCatching = try {


                // A null or blank path counts as success with a null result, so the temp files are
                // still cleaned up and the flow emits null.
                if (!path.isNullOrBlank()) {

                        val photoFile = File(path)
                        val copiedPhotoFile =photoFile.copyTo(capturedPhotoFile, overwrite = true)
                        // blockingAwait holds the IO thread until the persister finishes, and any
                        // error it raises falls into the catch below.
                        reservationStatePersister.saveSelfieFileAttachment(
                            reservationId = reservationId,
                            attachment = ReservationCapturedIdAttachment(
                                location = Uri.fromFile(copiedPhotoFile),
                                mediaType = "image/jpeg"
                            )
                        ).blockingAwait()

                        Result.success(copiedPhotoFile.path)

                } else {
                    Result.success(null)
                }
            } catch (e: Throwable) {
                Result.failure<String?>(e)
            }

            runCatching.onSuccess {
                // Clean up temporary picture files.
                TakeIdPictureActivity.deleteTempFiles(getApplication())
            }
                .onFailure { IceLogger.e(TAG, "Failed to store captured selfie", it) }
            capturedSelfiePath = runCatching.getOrNull()
            capturedFilePathFlow.tryEmit(capturedSelfiePath)
        }
       return capturedFilePathFlow
    }

    /**
     * Follows the same pattern as the selfie store, but encodes the bitmap as a full-quality JPEG
     * instead of copying a file.
     */
    fun storeCapturedDocument(document: Bitmap):Flow<String?>{
        val capturedFilePathFlow: MutableSharedFlow<String?> = MutableSharedFlow(replay = 1)

        capturedDocumentPath = null

        viewModelScope.launch(Dispatchers.IO) {
            val capturedPhotoFile = buildAttachmentPathForReservation("CapturedDocumentPhoto")
            capturedPhotoFile.delete()
            val runCatching = runCatching {
                // use closes the stream even if compress throws, so the file handle is not left
                // open before the failure is logged.
                BufferedOutputStream(FileOutputStream(capturedPhotoFile)).use {
                    document.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        it
                    )
                }
                reservationStatePersister.saveIdDocumentAttachment(
                    reservationId = reservationId,
                    attachment = ReservationCapturedIdAttachment(
                        location = Uri.fromFile(capturedPhotoFile),
                        mediaType = "image/jpeg"
                    )
                ).blockingAwait()
                // This last expression becomes the success value of runCatching.
                capturedPhotoFile.path
            }
            runCatching.onSuccess {
                // Clean up temporary picture files.
                TakeIdPictureActivity.deleteTempFiles(getApplication())
            }
                .onFailure { IceLogger.e(TAG, "Failed to store captured document", it) }

            capturedDocumentPath = runCatching.getOrNull()

            capturedFilePathFlow.tryEmit(capturedDocumentPath)

        }
        return capturedFilePathFlow
    }

    /**
     * For example, reservation "R1" with type "CapturedSelfiePhoto" gives
     * filesDir/reservation-attachments/R1/CapturedSelfiePhoto-R1.jpg; mkdirs creates any missing
     * folders, and because the name is fixed, each capture replaces the previous one.
     */
    private fun buildAttachmentPathForReservation(attachmentType: String): File {
        val reservationAttachmentsDirectory =
            File(getApplication<Application>().filesDir, "reservation-attachments")
                .let { File(it, reservationId) }
                .also { it.mkdirs() }
        return File(reservationAttachmentsDirectory, "$attachmentType-$reservationId.jpg")
    }

    override fun onCleared() {
        subscriptions.clear()
    }

    companion object {
        private const val TAG = "IdVerificationStepsViewModel"

    }
}
