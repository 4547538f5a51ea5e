/*
 * Three stages: nothing captured, files captured, verified.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence

/** How far a reservation's ID verification has come. */
enum class IdVerificationState {
    NOT_VERIFIED,
    DOCUMENTS_CAPTURED,
    VERIFIED
}
