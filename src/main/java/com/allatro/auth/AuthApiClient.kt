/*
 * Token endpoint calls that exchange an authorisation code or refresh a token, each handed the
 * current instant by its caller.
 */
package com.allatro.auth

import io.reactivex.Single
import org.threeten.bp.Instant

internal interface AuthApiClient {
    fun exchangeAuthCodeToToken(authCode: String, now: Instant): Single<AllatroTokens>
    fun refreshToken(refreshToken: String, now: Instant): Single<AllatroTokens>
}
