/*
 * Runs MyCheck gateway calls behind an auth token from the credentials provider, used here to
 * fetch a refresh token for an affiliate.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.intelity.mycheck.apis.MyCheckGatewayApi
import com.intelity.mycheck.infrastructure.ApiClient
import com.intelity.mycheck.infrastructure.ClientException
import com.intelity.mycheck.models.RefreshToken
import com.intelity.mycheck.models.RefreshTokenRequest
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider

import io.reactivex.Single

internal class MyCheckClientImpl (
    private val myCheckGatewayApi: MyCheckGatewayApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    internal val logger: Logger
): MyCheckClient {

    private fun <T> createRequest( apiRequest: () -> T ) : Single<T> {
        // The token is stored in the shared static ApiClient.accessToken before apiRequest runs. A
        // ClientException with status 401 becomes AuthError, other errors pass through unchanged,
        // and the result then goes through handleOutdatedTokenOpenApi.
        return getAuthTokenAsync(credentialsProvider, logger)
            .doOnSuccess { ApiClient.accessToken = it }
            .flatMap { safeSingleFromRunnable(logger) { apiRequest() } }
            .onErrorResumeNext {
                if (it is ClientException) {
                    if (it.statusCode == 401) {
                        return@onErrorResumeNext Single.error<T>(AuthError())
                    }
                }

                Single.error<T>(it)
            }
            .handleOutdatedTokenOpenApi(logger, credentialsProvider)
    }

    override fun getRefreshToken(affiliateId: String): Single<RefreshToken> {
        return createRequest { myCheckGatewayApi.refreshToken(RefreshTokenRequest(affiliateId)) }
    }
}
