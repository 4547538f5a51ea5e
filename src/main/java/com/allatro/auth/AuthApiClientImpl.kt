/*
 * Wraps the account API's two OAuth calls, authorization-code exchange and token refresh, in lazy
 * RxJava Singles that yield AllatroTokens. Both methods map the response in the same way,
 * computing expiry from the instant the caller passes in, so the clock stays outside this class.
 */
package com.allatro.auth

import android.content.Context

import com.allatro.api.v1.account.Kcsaccount
import com.allatro.restapi.v1.AllatroClient

import io.reactivex.Single

import org.threeten.bp.Instant

/**
 * Turns the account API's OAuth responses into AllatroTokens, each access token carrying an absolute
 * expiry instead of a lifetime in seconds.
 */
internal class AuthApiClientImpl(
    context: Context,
    writeDebugLogs: Boolean,
    private val config: AllatroAuthConfiguration
) : AuthApiClient {

    /**
     * Each instance builds its own client against the configured environment's account API base
     * URL, with debug logging set by writeDebugLogs.
     */
    private val client: AllatroClient =
        AllatroClient.Builder(context)
            .debug(writeDebugLogs)
            .defaultBaseUrl(config.apiEnvironment.accountApi)
            .doNotEnforceSingleton()
            .build()

    private val api: Kcsaccount = client.api(Kcsaccount::class.java)

    override fun exchangeAuthCodeToToken(
        authCode: String,
        now: Instant
    ): Single<AllatroTokens> {
        // fromCallable defers the blocking request until subscription, and any exception it throws
        // reaches the subscriber as an error.
        return Single.fromCallable {
            // Expiry is now plus expiresIn seconds: now 12:00:00 with expiresIn 3600 gives
            // 13:00:00.
            api.oauthToken(
                config.clientId,
                config.clientSecret,
                authCode,
                config.redirectUrl
            )
        }.map { response ->
            AllatroTokens(
                AllatroAuthTokenWithExpiration(
                    response.accessToken,
                    now.plusSeconds(response.expiresIn.toLong())
                ),
                response.refreshToken
            )
        }
    }

    override fun refreshToken(
        refreshToken: String,
        now: Instant
    ): Single<AllatroTokens> {
        return Single.fromCallable {
            // No redirect URL is sent here, and the result carries the refresh token from the
            // response, not the one passed in.
            api.refreshToken(
                config.clientId,
                config.clientSecret,
                refreshToken
            )
        }.map { response ->
            AllatroTokens(
                AllatroAuthTokenWithExpiration(
                    response.accessToken,
                    now.plusSeconds(response.expiresIn.toLong())
                ),
                response.refreshToken
            )
        }
    }
}
