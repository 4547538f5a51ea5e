/*
 * Requests the classification of a document instance and reports whether the document was
 * recognized. The GET runs in doInBackground. onPostExecute parses the JSON body into a
 * Classification and calls the listener once, passing a success flag, the classification when one
 * was parsed, and an error whenever the outcome is unsuccessful.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.service.listener.DocumentClassificationListener
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class GetDocumentClassificationService(
  private var instanceID: String,
  private val documentClassificationListener: DocumentClassificationListener
) : WebService() {


  init {
    this.credential = Credential.get()
  }

  override fun doInBackground(vararg objects: Any): Void? {
    try {

      val destinationEndpoint = String.format(
        "%s/AssureIDService/Document/%s/Classification",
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
    if (responseCode == 200) {
      try {
        // A JSONException thrown while parsing is caught below and reported as error -6 with no
        // classification.
        val json = JSONObject(responseText)
        val classification = Classification.initWithJsonObject(json)
        // Class 0 marks an unrecognized document. The parsed classification is still passed along,
        // but with success false and error -20.
        if (classification.type.Class == 0) {
          val error = Error(-20, "Could not classify document")
          documentClassificationListener.documentClassified(false, classification, error)
        } else {
          documentClassificationListener.documentClassified(true, classification, null)
        }
      } catch (e: JSONException) {
        val error = Error(-6, "Invalid Json response")
        documentClassificationListener.documentClassified(false, null, error)
      }

    } else {
      // Non-200 statuses share code -20 with the unrecognized case but pass no classification.
      val error = Error(-20, "Could not classify document")
      documentClassificationListener.documentClassified(false, null, error)
    }
  }

}
