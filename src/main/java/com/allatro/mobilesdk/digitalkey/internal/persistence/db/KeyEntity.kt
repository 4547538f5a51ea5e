package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The key made for a reservation (one per reservation). */
@Entity(tableName = "keys")
data class KeyEntity(
    @PrimaryKey @ColumnInfo(name = "reservation_id") val reservationId: String,
    @ColumnInfo(name = "key_id") val keyId: String
)
