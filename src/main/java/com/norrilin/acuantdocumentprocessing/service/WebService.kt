/*
 * Subclasses set credential, open an HttpURLConnection, call setHeaders, optionally setPayload,
 * then setResponse, which fills responseCode and responseText for onPostExecute to read. The order
 * matters: headers must be set before the payload is written, because getting the output stream
 * connects the request.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.os.AsyncTask

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential

import java.io.IOException
import java.net.HttpURLConnection

/**
 * Shared request plumbing of the document services: the request runs in doInBackground and the
 * listener is called from onPostExecute. responseCode stays -1 when no status was read.
 */
abstract class WebService : AsyncTask<Any, Void, Void?>() {

    var credential: Credential? = null
    var responseText: String? = null
    var responseCode: Int = -1

    /**
     * Health card requests carry the subscription in the Authorization header.
     */
    fun setHeaders(conn: HttpURLConnection, isHealthCard: Boolean = false) {
        conn.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential, isHealthCard))
        // Calling set and then add sends two Cache-Control values, no-cache and max-age=0.
        conn.setRequestProperty("Cache-Control", "no-cache")
        conn.addRequestProperty("Cache-Control", "max-age=0")
        // The default content type; callers sending other bodies replace it afterwards.
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.setRequestProperty("Accept", "application/json; charset=utf-8")
        conn.useCaches = false
        // 60 seconds, in milliseconds, for both connecting and reading.
        conn.connectTimeout = WEBSERVICES_TIMEOUT
        conn.readTimeout = WEBSERVICES_TIMEOUT
    }

    @Throws(IOException::class)
    fun setPayload(conn: HttpURLConnection, payload: String) {
        setPayload(conn, payload.toByteArray(Charsets.UTF_8))
    }

    @Throws(IOException::class)
    fun setPayload(conn: HttpURLConnection, payload: ByteArray) {
        // Must be true before getOutputStream, which otherwise throws.
        conn.doOutput = true
        conn.outputStream.use { it.write(payload) }
    }

    /**
     * Reads the status and the body; an error status keeps the error body (or the status message
     * when there is none).
     */
    @Throws(IOException::class)
    fun setResponse(conn: HttpURLConnection) {
        try {
            responseCode = conn.responseCode
            // Below 400 the body comes from inputStream; for 4xx and 5xx only errorStream holds
            // it, and inputStream would throw.
            val stream = if (responseCode < 400) conn.inputStream else conn.errorStream
            // errorStream is null when no body was sent, and the status line's message is then
            // kept instead.
            responseText = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: conn.responseMessage
        } catch (e: IOException) {
            // Reset so callers see -1 after a failed read, even if a status had already been read.
            responseCode = -1
            throw e
        } finally {
            // Runs on every path, after the body has been read in full or the read has failed.
            conn.disconnect()
        }
    }

    companion object {
        const val WEBSERVICES_TIMEOUT = 60000
    }
}
