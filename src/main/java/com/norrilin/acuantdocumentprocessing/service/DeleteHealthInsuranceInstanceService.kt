/*
 * Deletes a medical card instance by sending a DELETE to the health endpoint, with the instance
 * and subscription ids as query parameters. It then tells an optional listener whether the delete
 * succeeded. The credential is loaded at construction, and an exception during the request leaves
 * its message in responseText.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener
import java.net.HttpURLConnection
import java.net.URL

class DeleteHealthInsuranceInstanceService(
  private val instanceID: String,
  private val deleteListener: DeleteListener?
) : WebService() {


  init {
    this.credential = Credential.get()
  }

  override fun doInBackground(vararg objects: Any): Void? {
    try {
      val destinationEndpoint = String.format(
        "%s/MedicalCard?instanceId=%s&subscriptionId=%s",
        credential!!.endpoints.healthEndpoint, instanceID, credential!!.subscription
      )
      val url = URL(destinationEndpoint)
      val conn = url.openConnection() as HttpURLConnection
      conn.requestMethod = "DELETE"

      setHeaders(conn, isHealthCard = true)
      setResponse(conn)
    } catch (e: Exception) {
      responseText = e.message
    }
    return null
  }

  override fun onPostExecute(aVoid: Void?) {
    super.onPostExecute(aVoid)
    if (deleteListener != null) {
      // Only 204 No Content counts as success. With a null listener the outcome is dropped.
      if (responseCode == 204) {
        deleteListener.instanceDeleted(true)
      } else {
        deleteListener.instanceDeleted(false)
      }
    }
  }

}
