/*
 * Creates a document instance on the ID service by POSTing a JSON description of the device and
 * options, then gives the listener either the new instance id or an error. The constructor loads
 * the stored credential and reads its processing mode. doInBackground builds and sends the
 * request, leaving responseCode and responseText for onPostExecute to interpret. Exceptions are
 * caught, and their message is placed in responseText.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.os.Build
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener
import java.net.HttpURLConnection
import java.net.URL

class ConnectCreateInstaceService(
  private val idOptions: IdOptions,
  private val createInstanceListener: CreateInstanceListener
) : WebService() {

  private val mode: ProcessingMode

  private val isOnlyExtractionMode: Boolean
    get() {
      return mode == ProcessingMode.Default || mode == ProcessingMode.DataCapture
    }


  init {
    this.credential = Credential.get()
    // The !! throws if Credential.get() gave no credential, because mode is read at construction
    // time.
    mode = credential!!.secureAuthorizations.processingMode
  }
  override fun doInBackground(vararg objects: Any): Void? {
    try {
      //Standard Mode
      var imageCroppingExpectedSide: Int = 0
      // This condition reduces to mode != Authentication, so Authentication sends ProcessMode 2
      // and every other mode sends 1.
      var processMode = if ((mode == ProcessingMode.Default
          && isOnlyExtractionMode) || (mode != ProcessingMode.Authentication)
      )
        1
      else
        2


      //Health Card Mode
      if (idOptions.isHealthCard) {
        // Health cards override both values, giving expected size 1 and ProcessMode 1 whatever the
        // processing mode is.
        imageCroppingExpectedSide = 1
        processMode = 1
      }

      val body =
        "{\"AuthenticationSensitivity\": ${idOptions.authenticationSensitivity.label},\"ClassificationMode\": 0,\"Device\": {\"HasContactlessChipReader\": false,\"HasMagneticStripeReader\": false,\"SerialNumber\": \"Android SDK 11.4.12\",\"Type\": {\"Manufacturer\": \"${Build.MANUFACTURER}\",\"Model\": \"${Build.MODEL}\",\"SensorType\": 3}},\"ImageCroppingExpectedSize\": $imageCroppingExpectedSide,\"ImageCroppingMode\": 0,\"ManualDocumentType\": null,\"ProcessMode\": $processMode,\"SubscriptionId\": \"${credential!!.subscription}\"}"

      val destinationEndpoint = String.format(
        "%s/AssureIDService/Document/Instance",
        credential!!.endpoints.idEndpoint
      )
      val url = URL(destinationEndpoint)
      val conn = url.openConnection() as HttpURLConnection
      conn.requestMethod = "POST"

      // Headers and body must be written before setResponse reads the reply into responseCode and
      // responseText.
      setHeaders(conn, isHealthCard = idOptions.isHealthCard)
      setPayload(conn, body)
      setResponse(conn)

    } catch (e: Exception) {
      responseText = e.message
    }

    return null
  }

  override fun onPostExecute(aVoid: Void?) {
    super.onPostExecute(aVoid)
    // Only 201 Created counts as success. Any other code, including a request that failed in the
    // catch, reports error -13.
    if (responseCode == HttpURLConnection.HTTP_CREATED) {
      if (responseText != null) {
        // Strips the first and last character, so a quoted body "abc" with its quotes becomes abc.
        responseText = responseText!!.substring(1, responseText!!.length - 1)
      }
      createInstanceListener.instanceCreated(responseText, null)
    } else {
      val error = Error(-13, "Could not create connect Instance")
      createInstanceListener.instanceCreated(null, error)
    }
  }
}
