/*
 * ReceiptDatabase_Impl supplies the open helper and DAO, and callers reach the table only through
 * requestedInfoItemDao.
 */
package com.tornelia.icedroidplus.core.utility.db;

import androidx.room.RoomDatabase;

/**
 * The app's own Room database (requests made on a global device).
 */
public abstract class ReceiptDatabase extends RoomDatabase {
    public abstract RequestedInfoItemDao requestedInfoItemDao();
}
