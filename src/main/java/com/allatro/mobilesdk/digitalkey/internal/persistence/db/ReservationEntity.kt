package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

/** A reservation a key is made for, with its room (location) and lock. */
@Entity(tableName = "reservations")
data class ReservationEntity(
    @PrimaryKey @ColumnInfo(name = "reservation_id") val reservationId: String,
    @ColumnInfo(name = "external_reservation_id") val externalReservationId: String,
    @ColumnInfo(name = "location_id") val locationId: String,
    @ColumnInfo(name = "lock_type") val lockType: AllatroLockType
)
