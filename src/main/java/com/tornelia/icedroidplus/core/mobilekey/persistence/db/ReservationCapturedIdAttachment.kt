/*
 * Points to a captured ID file by its Uri and media type.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import android.net.Uri

data class ReservationCapturedIdAttachment(
    val location: Uri,
    val mediaType: String
)
