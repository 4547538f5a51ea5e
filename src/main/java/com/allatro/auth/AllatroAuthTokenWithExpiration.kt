/*
 * Pairs an access token with the absolute instant it expires.
 */
package com.allatro.auth

import org.threeten.bp.Instant

data class AllatroAuthTokenWithExpiration(
    val token: String,
    val expiration: Instant
)
