package com.tornelia.icedroidplus.core.utility.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

/**
 * The requests a guest of a global (shared) device made, kept on the device.
 */
@Dao
public abstract class RequestedInfoItemDao {
    @Query("DELETE FROM requested_info_items WHERE due_date_time < :date")
    public abstract void deleteStaleItems(Date date);

    @Query("SELECT * FROM requested_info_items ORDER BY due_date_time")
    public abstract List<RequestedInfoItem> queryAll();
}
