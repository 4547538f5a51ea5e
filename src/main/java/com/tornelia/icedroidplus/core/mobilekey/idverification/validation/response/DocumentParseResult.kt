/*
 * Immutable result that ties a reservation and a document instance ID to a Status outcome.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response

data class DocumentParseResult(
        val reservationId: String,
        val documentInstanceID: String,
        val result: Status
)
