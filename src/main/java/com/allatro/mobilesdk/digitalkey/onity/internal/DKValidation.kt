/*
 * Stateless format checks for auth codes and hostnames.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import android.net.Uri

import org.apache.commons.codec.binary.Base32

internal object DKValidation {
    private const val AUTH_CODE_LENGTH = 26

    fun isValidAuthCodeFormat(str: String): Boolean {
        // Needs exactly 26 characters that Base32 decodes to at least one byte; a null decode
        // result fails the == true test.
        return str.length == AUTH_CODE_LENGTH &&
            Base32().decode(str)?.isEmpty()?.not() == true
    }

    fun isValidHostname(str: String): Boolean {
        return try {
            if (str.isEmpty()) false
            else {
                // a bare hostname parses with neither scheme nor host
                val uri = Uri.parse(str)
                if (uri != null && uri.scheme == null && uri.host == null) {
                    val withSchemeUri = Uri.parse("http://$str")
                    val host = withSchemeUri?.host
                    host != null && host.isNotEmpty()
                } else false
            }
        } catch (e: Exception) {
            false
        }
    }
}
