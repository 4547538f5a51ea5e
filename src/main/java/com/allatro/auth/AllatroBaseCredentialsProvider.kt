/*
 * Adds the login side to the SDK's token source: turning an authorisation code into tokens,
 * reporting whether tokens are stored, giving the auth configuration and wiping them.
 */
package com.allatro.auth

import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Credentials of the OAuth login: exchanges the login's authorisation code for tokens, keeps them
 * and refreshes them.
 */
interface AllatroBaseCredentialsProvider : AllatroSdkCredentialsProvider {
    fun performAuth(authCode: String): Completable
    fun hasPersistedToken(): Single<Boolean>
    fun getAuthConfig(): AllatroAuthConfiguration
    fun wipe()
}
