/*
 * Asks the credential endpoint whether liveness is enabled, on a background thread, and reports
 * the answer on the caller's listener. doInBackground builds a JSON body from the current
 * Credential and POSTs it. On a 200 response it reads the IsLivenessEnabled field into isEnabled
 * and sets isSuccess. onPostExecute then reads those two fields to choose between onDataReceived
 * and onError.
 */
package com.norrilin.acuantipliveness.facialcapture.service

import android.os.AsyncTask
import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import org.json.JSONObject

internal class FacialCaptureCredentialService(private val listener: FacialCaptureCredentialListener?) :
    AsyncTask<Any, Void, Void>() {

    companion object {
        /**
         * Format pattern; the FRM endpoint from the credential fills the %s placeholder.
         */
        private const val AUTH_URL = "%s/Credentials"
    }

    /**
     * Set only after a 200 response body parses as JSON. Any other status or any exception leaves
     * it false, so onPostExecute reports an error.
     */
    private var isSuccess = false
    /**
     * Stays false when the response omits the field or holds null for it.
     */
    private var isEnabled = false
    override fun doInBackground(vararg objects: Any): Void? {
        try {
            val credential = Credential.get()
            // The request always sends IsLivenessEnabled as false; only the subscription id
            // changes.
            val jsonString = "{ \"SubscriptionId\": \"" + credential.subscription + "\"," +
                    "  \"IsLivenessEnabled\": false }"
            val url = String.format(AUTH_URL, credential.endpoints.frmEndpoint)
            val conn: HttpURLConnection
            val connURL = URL(url)
            conn = connURL.openConnection() as HttpURLConnection
            conn.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential))
            conn.setRequestProperty("Cache-Control", "no-cache")
            // addRequestProperty keeps the no-cache value set above, so both Cache-Control values
            // are sent.
            conn.addRequestProperty("Cache-Control", "max-age=0")
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.setRequestProperty("Accept", "application/json; charset=utf-8")
            conn.useCaches = false
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.readTimeout = 30000
            conn.connectTimeout = 30000
            setPayload(conn, jsonString)
            // Reading responseCode sends the request and waits, bounded by the 30-second connect
            // and read timeouts set above.
            val code = conn.responseCode
            val responseString = conn.responseMessage
            if (code == 200) {
                try {
                    val reader = conn.inputStream.bufferedReader(Charsets.UTF_8)
                    reader.readText().let {
                        val result = JSONObject(it)
                        isEnabled = if (result.has("IsLivenessEnabled") && !result.isNull("IsLivenessEnabled")) {
                            result.getBoolean("IsLivenessEnabled")
                        } else {
                            false
                        }
                    }
                    isSuccess = true
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    conn.disconnect()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Runs on the main thread after doInBackground. With a null listener nothing is reported.
     */
    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        listener?.apply {
            if (isSuccess) {
                onDataReceived(isEnabled)
            } else {
                onError(-26, "Could not connect to endpoint")
            }
        }
    }

    /**
     * Writes the UTF-8 bytes of the JSON string directly to the connection's output stream and
     * flushes it.
     */
    @Throws(IOException::class)
    private fun setPayload(conn: HttpURLConnection, jsonStr: String) {
        val os = conn.outputStream
        val writer = PrintWriter(OutputStreamWriter(os, "UTF-8"), true)
        val outputBytes = jsonStr.toByteArray(Charset.forName("UTF-8"))
        os.write(outputBytes, 0, outputBytes.size)
        os.flush()
    }
}
