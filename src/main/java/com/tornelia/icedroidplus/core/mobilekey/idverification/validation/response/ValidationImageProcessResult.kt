/*
 * Immutable result that ties a reservation and a captured image path to a validity flag.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response

data class ValidationImageProcessResult(
        val reservationId: String,
        val capturedImagePath: String,
        val valid: Boolean
)
