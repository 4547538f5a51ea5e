/*
 * Two constructors adapt either a bitmap, compressed here, or already-encoded bytes into the one
 * primary constructor. doInBackground posts the image, then, for a non-health document with
 * barcode text, posts that text for the same side. Failures are recorded in error rather than
 * thrown. onPostExecute reports at once for errors, health cards and non-front sides; otherwise it
 * starts a GetDocumentClassificationService whose callback reports the classification and that
 * request's error.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.graphics.Bitmap
import android.os.AsyncTask

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.ErrorCodes
import com.norrilin.acuantcommon.model.ErrorDescriptions
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.helper.Utils
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.EvaluatedImageData
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.DocumentClassificationListener
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Uploads one side of a document (JPEG) and its barcode text, if any, to an instance. After a
 * front image of an ID the instance is classified, and the classification reaches the listener.
 */
class UploadImageService private constructor(
  private val idOptions: IdOptions,
  private val instanceId: String,
  private val imageBytes: ByteArray?,
  private val barcodeString: String?,
  private val uploadImageListener: UploadImageListener
) : WebService() {

  constructor(idOptions: IdOptions, instanceId: String, data: IdData, listener: UploadImageListener) :
      this(idOptions, instanceId, data.image?.let { jpeg(it) }, data.barcodeString, listener)

  constructor(idOptions: IdOptions, instanceId: String, data: EvaluatedImageData, listener: UploadImageListener) :
      this(idOptions, instanceId, data.imageBytes, data.barcodeString, listener)

  /**
   * Set in doInBackground and read in onPostExecute; null means every step succeeded.
   */
  private var error: Error? = null

  init {
    this.credential = Credential.get()
  }

  override fun doInBackground(vararg objects: Any): Void? {
    try {
      if (imageBytes == null) {
        // No request is made without image bytes.
        error = Error(ErrorCodes.ERROR_CouldNotUploadConnectImage, ErrorDescriptions.ERROR_DESC_CouldNotUploadConnectImage)
        return null
      }
      // Only Back gives 1; every other side value is sent as 0.
      val side = if (idOptions.cardSide == CardSide.Back) 1 else 0
      val endpoints = credential!!.endpoints
      // Health cards go to the health endpoint with the subscription in the query; IDs go to the
      // document endpoint.
      val imageUrl = if (idOptions.isHealthCard)
        String.format("%s/MedicalCard/Image?instanceId=%s&side=%d&subscriptionId=%s", endpoints.healthEndpoint, instanceId, side, credential!!.subscription)
      else
        String.format("%s/AssureIDService/Document/%s/Image?side=%d&light=0", endpoints.idEndpoint, instanceId, side)
      var conn = URL(imageUrl).openConnection() as HttpURLConnection
      conn.requestMethod = "POST"
      setHeaders(conn, idOptions.isHealthCard)
      // Replaces the JSON content type that setHeaders just set, because the body is raw JPEG.
      conn.setRequestProperty("Content-Type", "image/jpeg")
      setPayload(conn, imageBytes)
      setResponse(conn)
      // Both 200 and 201 count as success; any other status stops here, before the barcode step.
      if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
        error = Error(ErrorCodes.ERROR_CouldNotUploadConnectImage, ErrorDescriptions.ERROR_DESC_CouldNotUploadConnectImage)
        return null
      }
      // Barcode text is never sent for health cards.
      if (barcodeString != null && !idOptions.isHealthCard) {
        conn = URL(String.format("%s/AssureIDService/Document/%s/Barcode?side=%d", endpoints.idEndpoint, instanceId, side))
          .openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        // Uses the default isHealthCard of false, so this request gets the non-health
        // authorization header.
        setHeaders(conn)
        conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8")
        setPayload(conn, barcodeString)
        setResponse(conn)
        // A barcode failure gets its own error code; the image upload has already succeeded and is
        // left in place.
        if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
          error = Error(ErrorCodes.ERROR_CouldNotUploadConnectBarcode, ErrorDescriptions.ERROR_DESC_CouldNotUploadConnectBarcode)
        }
      }
    } catch (e: Exception) {
      // Any exception, even one thrown during the barcode step, is reported as an image upload
      // error.
      responseText = e.message
      error = Error(ErrorCodes.ERROR_CouldNotUploadConnectImage, ErrorDescriptions.ERROR_DESC_CouldNotUploadConnectImage)
    }
    return null
  }

  override fun onPostExecute(aVoid: Void?) {
    super.onPostExecute(aVoid)
    // Only an error-free upload of a front ID side triggers classification.
    if (error != null || idOptions.isHealthCard || idOptions.cardSide != CardSide.Front) {
      uploadImageListener.imageUploaded(error, null)
    } else {
      // Uses the thread pool, so this task does not queue behind other AsyncTasks on the default
      // serial executor.
      GetDocumentClassificationService(instanceId, object : DocumentClassificationListener {
        override fun documentClassified(classified: Boolean, classification: Classification?, error: Error?) {
          // The classified flag is dropped; the listener gets the classification and the
          // classification request's error.
          uploadImageListener.imageUploaded(error, classification)
        }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
  }

  private companion object {
    /**
     * Runs during construction, on the caller's thread, not in doInBackground.
     */
    fun jpeg(image: Bitmap): ByteArray {
      val out = ByteArrayOutputStream()
      image.compress(Bitmap.CompressFormat.JPEG, Utils.SENT_IMAGE_QUALITY_JPEG_COMPRESSION, out)
      return out.toByteArray()
    }
  }
}
