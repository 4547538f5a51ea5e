/*
 * Fetches the processed results of a document instance with a GET on its path at the ID endpoint
 * and hands them to the listener. The credential is passed in by the caller rather than loaded
 * from Credential.get(). doInBackground stores the status and body, and onPostExecute turns them
 * into a result.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import java.net.HttpURLConnection
import java.net.URL

class GetDataService(
  private var instanceID: String,
  credential: Credential,
  private val getDataListener: GetDataListener
) : WebService() {


  init {
    this.credential = credential
  }

  override fun doInBackground(vararg objects: Any): Void? {
    try {
      val destinationEndpoint = String.format(
        "%s/AssureIDService/Document/%s",
        credential!!.endpoints.idEndpoint, instanceID
      )
      val url = URL(destinationEndpoint)
      val conn = url.openConnection() as HttpURLConnection
      conn.requestMethod = "GET"

      setHeaders(conn)
      setResponse(conn)
    } catch (e: Exception) {
      responseText = e.message
    }
    return null
  }

  override fun onPostExecute(aVoid: Void?) {
    super.onPostExecute(aVoid)
    // On 200 the body is parsed by IDResult.initWithJsonString. Any other status yields an empty
    // ProcessingResult carrying error -16, so the listener always receives a result object.
    if (responseCode == 200) {
      val result = IDResult.initWithJsonString(responseText)
      getDataListener.processingResultReceived(result)
    } else {
      val error = Error(-16, "Could not get connect image data")
      val result = ProcessingResult()
      result.error = error
      getDataListener.processingResultReceived(result)
    }
  }

}
