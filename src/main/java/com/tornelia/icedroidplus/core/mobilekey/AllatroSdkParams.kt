/*
 * Bundles the OAuth client settings and two KCS base URLs into one value.
 */
package com.tornelia.icedroidplus.core.mobilekey

data class AllatroSdkParams(
        val oAuthClientId: String,
        val oAuthClientSecret: String,
        val oAuthRedirectUrl: String,
        val kcsBaseUrl: String,
        val kcsAccountBaseUrl: String) {

    /**
     * True only when all five strings are non-empty; whitespace-only values still pass, since only
     * length is checked.
     */
    val isNotEmpty: Boolean
        get() = oAuthClientId.isNotEmpty()
                && oAuthClientSecret.isNotEmpty()
                && oAuthRedirectUrl.isNotEmpty()
                && kcsBaseUrl.isNotEmpty()
                && kcsAccountBaseUrl.isNotEmpty()

}
