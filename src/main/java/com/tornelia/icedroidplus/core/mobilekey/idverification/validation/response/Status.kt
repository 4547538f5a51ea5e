/*
 * There are three outcomes: accepted, document rejected, or last name mismatched.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response

/** Outcome of checking a captured document. */
enum class Status {
    EVERYTHING_OK,
    INVALID_DOCUMENT,
    LASTNAME_NOT_MATCH
}
