/*
 * Pairs an auth token and its expiration with the refresh token that renews it.
 */
package com.allatro.auth

data class AllatroTokens(
    val authToken: AllatroAuthTokenWithExpiration,
    val refreshToken: String
) {
}
