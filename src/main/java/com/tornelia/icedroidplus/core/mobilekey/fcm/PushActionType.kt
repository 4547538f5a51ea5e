/*
 * Maps the push payload's action string to an enum constant, matching case-insensitively; null or
 * unmatched input falls back to UNKNOWN.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

enum class PushActionType(val value: String) {

    CONTENT("content-available"),
    KEY_ACTIVATED("activated"),
    KEY_REVOKED("revoked"),
    KEY_EXPIRED("expired"),
    UNKNOWN("");

    companion object {
        fun parseType(input: String?) = values()
                .firstOrNull { it.value.equals(input, true) } ?: UNKNOWN
    }
}
