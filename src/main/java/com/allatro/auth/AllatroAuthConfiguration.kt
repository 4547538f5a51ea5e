/*
 * Groups client credentials, redirect URL and API environment for the OAuth calls.
 */
package com.allatro.auth

import com.allatro.mobilesdk.digitalkey.ApiEnvironment

data class AllatroAuthConfiguration(
    val clientId: String,
    val clientSecret: String,
    val redirectUrl: String,
    val apiEnvironment: ApiEnvironment
)
