/*
 * The POST runs in doInBackground and leaves its outcome in two fields, which onPostExecute hands
 * to the listener on the main thread. The request sends a JSON body with the subscription id and
 * the header from CredentialHelper. A 200 body's ProcessingMode and three flags are mapped into
 * SecureAuthorizations.
 */
package com.norrilin.acuantcommon.initializer

import android.os.AsyncTask

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.type.ProcessingMode

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * Asks the account and licence authorization service (the acas endpoint) what the credential may
 * use. Only a 200 answer carries authorizations; any other status, or a failed request, reaches
 * the listener with null authorizations and that status (-1 when no status was read).
 */
internal class AcasInitializationWS(private val credential: Credential, private val listener: AcasListener) :
    AsyncTask<Any, Void, Void?>() {

    /**
     * Stays -1 if the request fails before a status is read.
     */
    private var statusCode = -1
    private var authorizations: SecureAuthorizations? = null

    override fun doInBackground(vararg params: Any): Void? {
        try {
            val conn = URL("${credential.endpoints.acasEndpoint}/authorize").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential))
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Accept", "application/json")
                // Both timeouts are 30 seconds, given in milliseconds.
                conn.connectTimeout = 30000
                conn.readTimeout = 30000
                conn.doOutput = true
                // A null subscription is sent as a JSON null rather than leaving the key out.
                val body = JSONObject().put("SubscriptionId", credential.subscription ?: JSONObject.NULL)
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                // Reading responseCode sends the request. Any status other than 200 leaves
                // authorizations null.
                statusCode = conn.responseCode
                if (statusCode == 200) {
                    val json = JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
                    authorizations = SecureAuthorizations().apply {
                        // Unknown or missing values map to Default; for example, 0 or 3 both give
                        // Default.
                        processingMode = when (json.optInt("ProcessingMode", 0)) {
                            1 -> ProcessingMode.DataCapture
                            2 -> ProcessingMode.Authentication
                            else -> ProcessingMode.Default
                        }
                        // Flags missing from the body read as false.
                        basicAuth = json.optBoolean("BasicAuth", false)
                        ozoneAuth = json.optBoolean("OzoneAuth", false)
                        chipExtract = json.optBoolean("ChipExtract", false)
                    }
                }
            } finally {
                // Runs even when writing the body or parsing the answer throws.
                conn.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        listener.networkRequestCompleted(authorizations, statusCode)
    }
}
