/*
 * An AsyncTask built on WebService: doInBackground sends a GET for the instance and stores the
 * status and body in the shared fields, and onPostExecute turns them into a result on the main
 * thread. Only a 200 is parsed. Any other status, including -1 after a failure, gives a generic
 * error result.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.ErrorCodes
import com.norrilin.acuantcommon.model.ErrorDescriptions
import com.norrilin.acuantdocumentprocessing.model.HealthInsuranceCardResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener

import java.net.HttpURLConnection
import java.net.URL

/**
 * Gets the data of a health insurance card instance; the listener is called on every path.
 */
class HealthInsuranceGetDataService(
  private val instanceID: String,
  private val getDataListener: GetDataListener
) : WebService() {

  init {
    // Read at construction, so the credential current at that moment is used even if it changes
    // before execute.
    this.credential = Credential.get()
  }

  override fun doInBackground(vararg objects: Any): Void? {
    try {
      val destinationEndpoint = String.format(
        "%s/MedicalCard?instanceId=%s&subscriptionId=%s",
        credential!!.endpoints.healthEndpoint, instanceID, credential!!.subscription
      )
      val conn = URL(destinationEndpoint).openConnection() as HttpURLConnection
      conn.requestMethod = "GET"
      setHeaders(conn, isHealthCard = true)
      setResponse(conn)
    } catch (e: Exception) {
      // Keeps the message. responseCode is still -1, or was reset to -1 by setResponse, so the
      // error branch runs.
      responseText = e.message
    }
    return null
  }

  override fun onPostExecute(aVoid: Void?) {
    super.onPostExecute(aVoid)
    // A 200 whose body is not JSON still takes the parse path and yields error -19 from the result
    // class.
    if (responseCode == 200) {
      getDataListener.processingResultReceived(HealthInsuranceCardResult.initWithJsonString(responseText))
    } else {
      val result = ProcessingResult()
      result.error = Error(ErrorCodes.ERROR_CouldNotGetHealthCardData, ErrorDescriptions.ERROR_DESC_CouldNotGetHealthCardData)
      getDataListener.processingResultReceived(result)
    }
  }
}
