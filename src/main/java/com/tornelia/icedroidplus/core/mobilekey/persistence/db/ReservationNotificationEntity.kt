/*
 * Room table of notifications linked to a reservation and optional key, with bounds for
 * notification numbers.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "reservation_notifications"
)
data class ReservationNotificationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long?,
    val affiliateId: String,
    val reservationId: String,
    val keyId: String?,
    val notificationId: Int
) {

    companion object {

        const val MIN_NOTIFICATION_ID = Int.MIN_VALUE
        const val MAX_NOTIFICATION_ID = 112
    }
}
