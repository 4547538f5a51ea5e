/*
 * Runs one passive liveness check per call. processFaceLiveness starts a LivenessTask on the
 * shared thread pool. Its background step encodes the face as JPEG, posts it as JSON with the
 * stored credential to the liveness endpoint, and parses whatever body comes back. onPostExecute
 * then passes the result to the listener. Any exception on the way becomes a result with the Error
 * assessment and the Unknown code.
 */
package com.norrilin.acuantpassiveliveness

import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Base64

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessData
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * Passive liveness: sends one face image to the passive liveness endpoint and hands the parsed
 * assessment to the listener on the main thread.
 */
object NorrilinPassiveLiveness {

    enum class LivenessAssessment { Live, NotLive, PoorQuality, Error }

    enum class PassiveLivenessErrorCode {
        NotFound, FailedToReadImage, FaceNotFound, InvalidRequest, Unauthorized, FaceTooClose,
        FaceTooSmall, InvalidRequestSettings, FaceAngleTooLarge, Unknown, InvalidJson
    }

    interface PassiveLivenessListener {
        fun passiveLivenessFinished(result: PassiveLivenessResult)
    }

    @JvmStatic
    fun processFaceLiveness(data: PassiveLivenessData, listener: PassiveLivenessListener): AsyncTask<*, *, *> {
        // THREAD_POOL_EXECUTOR lets several checks run in parallel instead of queuing on
        // AsyncTask's serial executor; the returned task is the caller's handle to the running
        // check.
        return LivenessTask(data.faceImage, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * An answer with a body is parsed whatever its status, since errors come as JSON too; a failed
     * request gives an Error assessment with the failure as its description.
     */
    private class LivenessTask(private val image: Bitmap, private val listener: PassiveLivenessListener) :
        AsyncTask<Any, Void, PassiveLivenessResult>() {

        override fun doInBackground(vararg params: Any): PassiveLivenessResult {
            return try {
                // The credential is read inside the try, so an exception while getting it also
                // ends as an Error result.
                val credential = Credential.get()
                val jpeg = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                // The body has the form {"Settings":{"SubscriptionId":...},"Image":"<base64>"}. A
                // null subscription is sent as JSON null rather than omitted, and NO_WRAP keeps
                // the base64 text free of line breaks.
                val body = JSONObject()
                    .put("Settings", JSONObject().put("SubscriptionId", credential.subscription ?: JSONObject.NULL))
                    .put("Image", Base64.encodeToString(jpeg, Base64.NO_WRAP))
                val conn = URL("${credential.endpoints.plEndpoint}/liveness").openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential))
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    conn.setRequestProperty("Accept", "application/json")
                    // Connecting and reading each give up after 30 s; the timeout surfaces as an
                    // exception and therefore as an Error result.
                    conn.connectTimeout = 30000
                    conn.readTimeout = 30000
                    conn.doOutput = true
                    conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    // For status 400 and above the body is on errorStream, which may be null; in
                    // that case the null-safe read hands null to initWithJsonString.
                    val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
                    PassiveLivenessResult.initWithJsonString(stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() })
                } finally {
                    // The finally block runs on every outcome, including a failed write or parse,
                    // so the connection is always released.
                    conn.disconnect()
                }
            } catch (e: Exception) {
                PassiveLivenessResult().apply {
                    livenessAssessment = LivenessAssessment.Error
                    errorCode = PassiveLivenessErrorCode.Unknown
                    errorDesc = e.message
                }
            }
        }

        /**
         * AsyncTask calls this on the main thread, so the listener runs there.
         */
        override fun onPostExecute(result: PassiveLivenessResult) {
            listener.passiveLivenessFinished(result)
        }
    }
}
