/*
 * Fetches key material from a URL with a blocking GET and turns the HTTP status into a Maybe of
 * the parsed object.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request

import io.reactivex.Maybe

import java.io.IOException

internal class KeyMaterialDownloaderImpl (
    private val gson: Gson,
    private val okHttpClient: OkHttpClient,
    private val logger: Logger
) : KeyMaterialDownloader {
    override fun <T> downloadKeyMaterial(
        keyRetrievalUrl: String,
        responseClass: Class<T>
    ): Maybe<T> {
        return safeSingleFromRunnable(logger) {
            val request = Request.Builder()
                .url(keyRetrievalUrl)
                .get()
                .build()

            okHttpClient
                .newCall(request)
                .execute()
        }.flatMapMaybe {
            // A 202 means there is nothing to parse yet, so the body is closed and the Maybe
            // completes empty. Any other 2xx body is parsed as JSON into responseClass. All
            // remaining statuses close the body and fail with an IOException built from the
            // response.
            if (it.code() == 202) {
                it.body().close()
                return@flatMapMaybe Maybe.empty<T>()
            } else if (it.isSuccessful) {
                return@flatMapMaybe Maybe.just(
                    gson.fromJson(
                        it.body().string(),
                        responseClass
                    )
                )
            } else {
                it.body().close()
                return@flatMapMaybe Maybe.error<T>(IOException(it.toString()))
            }
        }
    }
}
