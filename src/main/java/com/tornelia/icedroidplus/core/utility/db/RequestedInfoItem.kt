/*
 * Immutable record of one requested info item; the id may be null, and both timestamps are
 * required.
 */
package com.tornelia.icedroidplus.core.utility.db

import java.util.Date

data class RequestedInfoItem(
        val id: Long?,
        val type: String,
        val description: String,
        val dueDateTime: Date,
        val createdDateTime: Date)
