package com.tornelia.icedroidplus.core.utility.db;

import java.util.Date;
import java.util.List;

/**
 * The requests a guest of a global (shared) device made, kept on the device; the queries are in
 * RequestedInfoItemDao_Impl.
 */
public abstract class RequestedInfoItemDao {
    /** Deletes the requests due before the given time. */
    public abstract void deleteStaleItems(Date date);

    /** All requests, earliest due first. */
    public abstract List<RequestedInfoItem> queryAll();
}
