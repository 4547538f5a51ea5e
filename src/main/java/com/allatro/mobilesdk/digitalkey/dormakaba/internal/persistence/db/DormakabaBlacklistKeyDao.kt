/*
 * Declares the three operations on the blacklist table: look up one reservation's entry, write an
 * entry that replaces any entry with the same reservation id, and empty the table.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DormakabaBlacklistKeyDao {
    @Query("SELECT * FROM DormakabaBlacklistDateEntity WHERE reservationId = :reservationId LIMIT 1")
    fun findByReservationId(reservationId: String): DormakabaBlacklistDateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: DormakabaBlacklistDateEntity)

    @Query("DELETE FROM DormakabaBlacklistDateEntity")
    fun clear()
}
