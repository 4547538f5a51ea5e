package com.allatro.mobilesdk.digitalkey

/**
 * Hands the SDK's API clients the current access token.
 */
interface AllatroSdkCredentialsProvider {
    /** The current access token, refreshed first when it has expired or an update was forced; blocks. */
    fun getApiToken(): String

    /** Makes the next [getApiToken] refresh the token (e.g. after the backend refused it). */
    fun forceTokenUpdate()
}
