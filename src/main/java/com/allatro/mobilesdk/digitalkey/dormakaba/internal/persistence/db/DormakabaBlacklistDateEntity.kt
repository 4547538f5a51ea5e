/*
 * A Room row holding one date per reservation. reservationId is the primary key, so each
 * reservation has at most one row, and the date is stored as text through Converters.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.threeten.bp.LocalDateTime

@Entity
@TypeConverters(Converters::class)
data class DormakabaBlacklistDateEntity(
        @PrimaryKey
        @ColumnInfo(name = "reservationId")
        val reservationId: String,

        @ColumnInfo(name = "dormakabaKeyDate")
        val dormakabaKeyDate: LocalDateTime
)
