/*
 * Downloads a folio with a blocking OkHttp GET and parses the JSON body with Gson, returning the
 * first bill.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import io.reactivex.Single

internal class FolioDownloaderImpl(
    private val gson: Gson,
    private val okHttpClient: OkHttpClient,
    private val logger: Logger
) : FolioDownloader {

    /**
     * A non-success status closes the unread body and throws FolioException with the HTTP code and
     * message; map turns the throw into an error of the Single.
     */
    override fun downloadFolio(url: String): Single<Folio> =
        safeSingleFromRunnable(logger) {
            val request = Request.Builder().url(url).get().build()
            okHttpClient.newCall(request).execute()
        }.map { response ->
            if (!response.isSuccessful) {
                response.body().close()
                throw FolioException(response.code(), response.message())
            } else {
                mapFolioResponse(response.body().string())
            }
        }

    /**
     * An empty bills list makes bills[0] throw, which also fails the download.
     */
    fun mapFolioResponse(folioJson: String): Folio = gson.fromJson(folioJson, FolioResponse::class.java).bills[0]
}
