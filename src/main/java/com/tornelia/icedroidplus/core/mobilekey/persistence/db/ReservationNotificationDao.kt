/*
 * Room data access for the reservation_notifications table, with reactive return types for reading
 * the highest notification number, inserting rows, and deleting rows.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Single

@Dao
abstract class ReservationNotificationDao {


    /**
     * On an empty table, SQL MAX yields NULL rather than a number.
     */
    @Query("SELECT MAX(notificationId) AS maxResult FROM reservation_notifications")
    abstract fun getMaxNotificationId(): Single<Int>

    @Insert
    abstract fun insert(reservationMeta: ReservationNotificationEntity): Completable

    /**
     * reservationId isn't unique here, so this removes every matching row, or none.
     */
    @Query("DELETE FROM reservation_notifications WHERE reservationId = :reservationId")
    abstract fun delete(reservationId: String): Completable

    @Query("DELETE FROM reservation_notifications")
    abstract fun deleteAll(): Completable
}
