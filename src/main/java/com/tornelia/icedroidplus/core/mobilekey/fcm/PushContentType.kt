/*
 * Maps the push payload's content type string to an enum constant, ignoring case, with UNKNOWN for
 * null or unmatched input.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

enum class PushContentType(val value: String) {
    RESERVATION("reservation"),
    APP_INSTALL("appinstall"),
    KEY("key"),
    UNKNOWN("");

    companion object {
        fun parseType(input: String?) = values().firstOrNull { it.value.equals(input, true) }
                ?: UNKNOWN
    }
}
