/*
 * Keeps one key's auth code and comma-joined locations in the keystore, so later keys can be
 * checked against them; store overwrites both entries and reset removes them.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore

import java.security.NoSuchAlgorithmException

internal class OnityAuthCodeCache(private val keystore: Keystore) {
    companion object {
        private const val ONITY_AUTH_ID = "cached-onity-auth-code"
        private const val ONITY_VALID_LOCATION_IDS = "cached-onity-valid-locations"

        private const val LOCATION_SEPARATOR = ","
    }

    fun store(key: OnityKey) {
        keystore.put(ONITY_AUTH_ID, key.authCode)
        keystore.put(
            ONITY_VALID_LOCATION_IDS,
            (key.locations ?: emptyList()).joinToString(separator = LOCATION_SEPARATOR)
        )
    }

    @Throws(NoSuchAlgorithmException::class)
    fun reset() {
        keystore.remove(ONITY_AUTH_ID)
        keystore.remove(ONITY_VALID_LOCATION_IDS)
    }

    fun isCached(key: OnityKey): Boolean {
        // check if authCode is the same
        if (key.authCode == keystore.get(ONITY_AUTH_ID)) {
            return true
        }

        // A key without locations counts as cached only through an auth code match.
        if (key.locations.isNullOrEmpty()) {
            return false
        }

        // Stored "a,b" splits to [a, b], covering a key with locations [a] but not [a, c]; with
        // nothing stored the list is [""].
        val locations = (keystore.get(ONITY_VALID_LOCATION_IDS) ?: "")
            .split(LOCATION_SEPARATOR)

        return locations.containsAll(key.locations)
    }
}
