/*
 * Deletes a document instance with an HTTP DELETE on the instance's path at the ID endpoint and
 * reports success to an optional listener. Unlike the medical card delete, it sets headers without
 * the health card flag and sends no subscription id.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener
import java.net.HttpURLConnection
import java.net.URL

class DeleteInstanceService(
  private val instanceID: String,
  private val deleteListener: DeleteListener?
) : WebService() {


  init {
    this.credential = Credential.get()
  }

  override fun doInBackground(vararg objects: Any): Void? {
    try {
      val destinationEndpoint =
        String.format(
          "%s/AssureIDService/Document/%s",
          credential!!.endpoints.idEndpoint, instanceID
        )
      val url = URL(destinationEndpoint)
      val conn = url.openConnection() as HttpURLConnection
      conn.requestMethod = "DELETE"

      setHeaders(conn)
      setResponse(conn)
    } catch (e: Exception) {
      responseText = e.message
    }
    return null
  }

  override fun onPostExecute(aVoid: Void?) {
    super.onPostExecute(aVoid)
    if (deleteListener != null) {
      // Success means exactly 204; every other code, including a failed request, reports false.
      if (responseCode == 204) {
        deleteListener.instanceDeleted(true)
      } else {
        deleteListener.instanceDeleted(false)
      }
    }
  }
}
