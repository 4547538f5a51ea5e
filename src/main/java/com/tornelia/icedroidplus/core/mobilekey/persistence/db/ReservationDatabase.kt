/*
 * Declares the schema at version 1, with three entities and one converter class, and hands out one
 * DAO per table. ReservationDatabase_Impl builds the tables and caches each DAO. exportSchema is
 * off, so no schema file is written.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The mobile key's reservations, their local meta data (card token, captured ID files, expedited
 * check-in attempt) and the notification ids of their pushes.
 */
@Database(
    entities = [ReservationEntity::class, ReservationMetaEntity::class, ReservationNotificationEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Registering the converters here lets every DAO store instants, enums and URIs in their column
 * forms.
 */
@TypeConverters(ReservationTypeConverters::class)
abstract class ReservationDatabase : RoomDatabase() {
    abstract fun reservationDao(): ReservationDao
    abstract fun reservationMetaDao(): ReservationMetaDao
    abstract fun reservationNotificationsDao(): ReservationNotificationDao
}
