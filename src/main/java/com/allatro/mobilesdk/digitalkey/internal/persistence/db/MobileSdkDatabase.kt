/*
 * Room database over the keys and reservations tables at schema version 1, with one DAO per table;
 * because exportSchema is off, no schema file is written.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import androidx.room.Database
import androidx.room.RoomDatabase

/** The SDK's keys and reservations ("mobileSdkDB"); Room builds [MobileSdkDatabase_Impl]. */
@Database(entities = [KeyEntity::class, ReservationEntity::class], version = 1, exportSchema = false)
abstract class MobileSdkDatabase : RoomDatabase() {
    abstract fun keyDao(): KeyDao
    abstract fun reservationDao(): ReservationDao
}
