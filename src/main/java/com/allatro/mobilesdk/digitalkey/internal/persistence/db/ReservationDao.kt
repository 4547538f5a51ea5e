/*
 * Room DAO for the reservations table, implemented by ReservationDao_Impl.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReservationDao {
    /**
     * Blocking lookup; returns null when no row has the id.
     */
    @Query("SELECT * FROM reservations WHERE reservation_id = :reservationId LIMIT 1")
    fun getReservationById(reservationId: String): ReservationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg reservations: ReservationEntity)

    /**
     * Deleting an id that has no row is not an error; nothing changes.
     */
    @Query("DELETE FROM reservations WHERE reservation_id = :reservationId")
    fun deleteById(reservationId: String)

    @Query("DELETE FROM reservations")
    fun clear()
}
