/*
 * Uploads one log file synchronously on the calling thread. The URL generator is asked for a URL
 * keyed by the file name and log type, and then the file is sent as a text/plain PUT body.
 */
package com.allatro.android.archivarius.uploaders

import com.allatro.android.archivarius.data.LogType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Uploads a log file: asks the URL generator for an upload URL for the file's name, then PUTs the
 * file there.
 */
open class CloudLogUploader(
    private val urlGenerator: KcsLogUrlGeneratorApi,
    private val okHttpClient: OkHttpClient
) {
    @Throws(IOException::class)
    open fun upload(file: File, logType: LogType) {
        val logUrl = urlGenerator.generateLogUrl(file.name, logType)
        val request = Request.Builder()
            .url(logUrl.url)
            .put(file.asRequestBody("text/plain".toMediaType()))
            .build()
        // Any status outside 2xx becomes an IOException, which makes Archivarius keep the file;
        // use closes the response either way.
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Log upload failed: HTTP ${response.code}")
        }
    }
}
