/*
 * Room DAO for the keys table; KeyDao_Impl implements it.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface KeyDao {
    /**
     * Blocking lookup that returns null when the reservation has no key.
     */
    @Query("SELECT * FROM keys WHERE reservation_id = :reservationId LIMIT 1")
    fun findByReservationId(reservationId: String): KeyEntity?

    @Query("SELECT COUNT(*) > 0 FROM keys WHERE reservation_id = :reservationId")
    fun hasEntityForReservationId(reservationId: String): Single<Boolean>

    /**
     * REPLACE means a second key for the same reservation overwrites the first, because
     * reservation_id is the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg keys: KeyEntity)

    @Query("DELETE FROM keys WHERE reservation_id = :reservationId")
    fun deleteByReservationId(reservationId: String)

    @Query("DELETE FROM keys")
    fun clear()
}
