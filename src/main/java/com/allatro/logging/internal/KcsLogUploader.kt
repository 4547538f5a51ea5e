/*
 * Builds a log uploader whose URL generator asks the backend for an Android log upload URL,
 * sending the credentials provider's access token. A 401 reply forces one token refresh and one
 * retry. The upload itself goes through a new OkHttpClient.
 */
package com.allatro.logging.internal

import com.intelity.mix.apis.KcsMixApi
import com.intelity.mix.infrastructure.ApiClient
import com.intelity.mix.infrastructure.ClientException
import com.intelity.mix.models.DeviceType
import com.allatro.android.archivarius.data.LogType
import com.allatro.android.archivarius.uploaders.CloudLogUploader
import com.allatro.android.archivarius.uploaders.KcsLogUrlGeneratorApi
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import okhttp3.OkHttpClient

internal class KcsLogUploader(
    kcsmix: KcsMixApi,
    credentialsProvider: AllatroSdkCredentialsProvider
) : CloudLogUploader(
    object : KcsLogUrlGeneratorApi(kcsmix, DeviceType.ANDROID) {
        override fun generateLogUrl(
            logName: String,
            logType: LogType
        ): LogUrl {
            // The token is set on ApiClient itself before every request, so a token refreshed
            // elsewhere is picked up.
            ApiClient.setAccessToken(credentialsProvider.getApiToken())
            return try {
                super.generateLogUrl(logName, logType)
            } catch (clientError: ClientException) {
                // An expired token gets refreshed once before retrying
                if (clientError.statusCode == 401) {
                    credentialsProvider.forceTokenUpdate()
                    ApiClient.setAccessToken(credentialsProvider.getApiToken())
                    // A second failure here is not caught and reaches the caller.
                    super.generateLogUrl(logName, logType)
                } else {
                    throw clientError
                }
            }
        }
    },
    OkHttpClient()
)
