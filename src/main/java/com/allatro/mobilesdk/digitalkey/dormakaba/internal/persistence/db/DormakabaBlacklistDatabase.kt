/*
 * Declares a Room database with one table of blacklist dates keyed by reservation id. Callers
 * reach that table only through blacklistKeyDao().
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db

import androidx.room.Database
import androidx.room.RoomDatabase

/** The blacklist dates of the dormakaba keys; Room builds [DormakabaBlacklistDatabase_Impl]. */
@Database(entities = [DormakabaBlacklistDateEntity::class], version = 1, exportSchema = false)
abstract class DormakabaBlacklistDatabase : RoomDatabase() {
    abstract fun blacklistKeyDao(): DormakabaBlacklistKeyDao

    companion object {
        const val NAME = "dormakabaBlacklistDB"
    }
}
