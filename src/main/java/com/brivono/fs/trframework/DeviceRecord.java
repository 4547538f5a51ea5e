package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Database record for a single device name.
 *
 */
class DeviceRecord implements DbEntity, DbRecord {

    // region ========= ABSTRACT PROPERTIES =========
    // *** BEGIN PROPERTIES ***

    /** Id */
    private Long id = null;
    Long getId() { return id; }
    void setId(Long id) { this.id = id; }

    /** Access category id */
    private Long accessCategoryId = null;
    Long getAccessCategoryId() { return accessCategoryId; }
    void setAccessCategoryId(Long id) { accessCategoryId = id; }

    /** Owner id */
    private Long ownerId = null;
    Long getOwnerId() { return ownerId; }
    void setOwnerId(Long ownerId) { this.ownerId = ownerId; }

    /** Beacon period (ms) */
    private Integer beaconPeriodMs = null;
    Integer getBeaconPeriodMs() { return beaconPeriodMs; }
    void setBeaconPeriodMs(Integer beaconPeriodMs) { this.beaconPeriodMs = beaconPeriodMs; }

    /** iBeacon TX power */
    private Integer beaconTxPower = null;
    Integer getBeaconTxPower() { return beaconTxPower; }
    void setBeaconTxPower(Integer beaconTxPower) { this.beaconTxPower = beaconTxPower; }

    /** Description */
    private String description = null;
    String getDescription() { return description; }
    void setDescription(String description) { this.description = description; }

    /** Device name */
    private String deviceName = null;
    String getDeviceName() { return deviceName; }
    void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    /** Device Name "id" */
    private Long deviceNameId = null;
    Long getDeviceNameId() { return deviceNameId; }
    void setDeviceNameId(Long deviceNameId) { this.deviceNameId = deviceNameId; }

    /** GPS latitude. */
    private Double gpsLatitude = null;
    Double getGpsLatitude() { return gpsLatitude; }
    void setGpsLatitude(Double gpsLatitude) { this.gpsLatitude = gpsLatitude; }

    /** GPS longitude. */
    private Double gpsLongitude = null;
    Double getGpsLongitude() { return gpsLongitude; }
    void setGpsLongitude(Double gpsLongitude) { this.gpsLongitude = gpsLongitude; }

    /** iBeacon enabled */
    private Boolean ibeaconEnabled = null;
    Boolean getIbeaconEnabled() { return ibeaconEnabled; }
    void setIbeaconEnabled(Boolean ibeaconEnabled) { this.ibeaconEnabled = ibeaconEnabled; }

    /** Event data enabled */
    private String eventDataEnabled = null;
    String getEventDataEnabled() { return eventDataEnabled; }
    void setEventDataEnabled(String eventDataEnabled) { this.eventDataEnabled = eventDataEnabled; }

    /** iBeacon UUID */
    private byte[] ibeaconUuid = null;
    byte[] getIbeaconUuid() { return ibeaconUuid; }
    void setIbeaconUuid(byte[] ibeaconUuid) { this.ibeaconUuid = ibeaconUuid; }

    /**
     * iBeacon major number.
     */
    private Integer ibeaconMajor = null;
    Integer getIbeaconMajor() { return ibeaconMajor; }
    void setIbeaconMajor(Integer ibeaconMajor) { this.ibeaconMajor = ibeaconMajor; }

    /**
     * iBeacon minor number.
     */
    private Integer ibeaconMinor = null;
    Integer getIbeaconMinor() { return ibeaconMinor; }
    void setIbeaconMinor(Integer ibeaconMinor) { this.ibeaconMinor = ibeaconMinor; }

    /** iBeacon power */
    private Byte ibeaconPower = null;
    Byte getIbeaconPower() { return ibeaconPower; }
    void setIbeaconPower(Byte iBeaconPower) { this.ibeaconPower = iBeaconPower; }

    // *** END PROPERTIES ***
    // endregion

    @Override
    public String toString() {
        try {
            // Locale.US keeps the digits ASCII whatever the device locale is; a format failure
            // falls back to the default identity string.
            return String.format(Locale.US, "id: %d, name: %s, deviceNameId: %d", id, deviceName, deviceNameId);
        } catch (Exception e) {
            return super.toString();
        }
    }


    // region ========= ENTITY IMPLEMENTATION =========

    /**
     * Column names, the first entry in the array is the primary key.
     *
     * @return Names of the SQLite columns.
     */
    @Override public String[] getColumnNames() {
        // The order here must match getColumnTypes entry for entry, with the primary key first;
        // adding a column means adding it to both arrays, toContentValues and fromCursor.
        return new String[] {
                "id",
                "access_category_id",
                "owner_id",
                "beacon_period_ms",
                "beacon_tx_power",
                "desc",
                "device_name",
                "device_name_id",
                "gps_latitude",
                "gps_longitude",
                "ibeacon_enabled",
                "event_data_enabled",
                "ibeacon_uuid",
                "ibeacon_major",
                "ibeacon_minor",
                "ibeacon_power"
        };
    }

    /**
     * Column types, the first entry in the array corresponds to the primary key.
     *
     * @return Names of the SQLite types.
     */
    @Override public String[] getColumnTypes() {
        // The "id" column is an SQLite AUTOINCREMENT key, so a row inserted without an id gets one
        // assigned by the database.
        return new String[] {
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER(8)",
                "INTEGER(8)",
                "INTEGER(4)",
                "INTEGER(4)",
                "TEXT",
                "TEXT",
                "INTEGER(8)",
                "REAL",
                "REAL",
                "INTEGER(1)",
                "TEXT",
                "BLOB",
                "INTEGER(4)",
                "INTEGER(4)",
                "INTEGER(4)"
        };
    }

    /**
     * Convert the properties into a format suitable for SQLite insertion/updating.
     *
     * Foreign key values are stored as plain fields of the content values.
     *
     * @return Values to insert/update in SQLite.
     */
    @Override public ContentValues toContentValues() {
        // Every column is written, including id, so a record whose id is null depends on
        // ContentValuesUtil to handle that null value.
        ContentValues ret = new ContentValues();
        ContentValuesUtil.putObject(ret, "id", getId());
        ContentValuesUtil.putObject(ret, "access_category_id", getAccessCategoryId());
        ContentValuesUtil.putObject(ret, "owner_id", getOwnerId());
        ContentValuesUtil.putObject(ret, "beacon_period_ms", getBeaconPeriodMs());
        ContentValuesUtil.putObject(ret, "beacon_tx_power", getBeaconTxPower());
        ContentValuesUtil.putObject(ret, "desc", getDescription());
        ContentValuesUtil.putObject(ret, "device_name", getDeviceName());
        ContentValuesUtil.putObject(ret, "device_name_id", getDeviceNameId());
        ContentValuesUtil.putObject(ret, "gps_latitude", getGpsLatitude());
        ContentValuesUtil.putObject(ret, "gps_longitude", getGpsLongitude());
        // The Boolean is stored as 1 for true and 0 for false; an unset value is stored as null.
        ContentValuesUtil.putObject(ret, "ibeacon_enabled", getIbeaconEnabled() == null ? null : (getIbeaconEnabled() ? 1 : 0));
        ContentValuesUtil.putObject(ret, "event_data_enabled", getEventDataEnabled());
        ContentValuesUtil.putObject(ret, "ibeacon_uuid", getIbeaconUuid());
        ContentValuesUtil.putObject(ret, "ibeacon_major", getIbeaconMajor());
        ContentValuesUtil.putObject(ret, "ibeacon_minor", getIbeaconMinor());
        ContentValuesUtil.putObject(ret, "ibeacon_power", getIbeaconPower());
        return ret;
    }

    /**
     * Extract the data from the cursor.
     *
     * Reads values from columns in the same record.
     *
     * @param cursor Cursor from which to read the data.
     */
    @Override public void loadFromCursor(Cursor cursor) {
        // Numeric columns are read through CursorUtil, so a null stored in a numeric column reads
        // back as null.
        setId(CursorUtil.getLong(cursor, "id"));
        setAccessCategoryId(CursorUtil.getLong(cursor, "access_category_id"));
        setOwnerId(CursorUtil.getLong(cursor, "owner_id"));
        setBeaconPeriodMs(CursorUtil.getInteger(cursor, "beacon_period_ms"));
        setBeaconTxPower(CursorUtil.getInteger(cursor, "beacon_tx_power"));
        setDescription(cursor.getString(cursor.getColumnIndex("desc")));
        setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
        setDeviceNameId(CursorUtil.getLong(cursor, "device_name_id"));
        setGpsLatitude(CursorUtil.getDouble(cursor, "gps_latitude"));
        setGpsLongitude(CursorUtil.getDouble(cursor, "gps_longitude"));
        // Only the stored value 1 is read as enabled; any other integer, including 0 and NULL,
        // reads back as false.
        setIbeaconEnabled(cursor.getInt(cursor.getColumnIndex("ibeacon_enabled")) == 1);
        setEventDataEnabled(cursor.getString(cursor.getColumnIndex("event_data_enabled")));
        setIbeaconUuid(cursor.getBlob(cursor.getColumnIndex("ibeacon_uuid")));
        setIbeaconMajor(CursorUtil.getInteger(cursor, "ibeacon_major"));
        setIbeaconMinor(CursorUtil.getInteger(cursor, "ibeacon_minor"));
        // The power byte is read as a byte, not as an integer like the other integer columns.
        setIbeaconPower(CursorUtil.getByte(cursor, "ibeacon_power"));
    }

    /**
     * Selection string for selecting by primary key.
     *
     * @return Statement suitable for the right side of the WHERE clause.
     */
    @Override public final String getWhereClause() { return String.format("%s = ?", "id"); }

    /**
     * Arguments for selecting by primary key.
     *
     * @return Arguments to substitute into the selection string.
     */
    @Override public final String[] getWhereArgs() { return new String[] { String.valueOf(getId()) }; }

    // ------

    /**
     * Set the properties using JSON.
     *
     * @param src Where to copy the data from.
     */
    @Override public final void fillFromJson(JSONObject src) {
        // Framework: IGNORING primary key value.
        setAccessCategoryId(JsonUtil.getLong(src, "AccessCategory_ID"));
        // JSON keys differ from column names, for example "OwnerID" maps to owner_id, and the
        // primary key id is never read from JSON.
        setOwnerId(JsonUtil.getLong(src, "OwnerID"));
        setBeaconPeriodMs(JsonUtil.getInt(src, "BeaconPeriodMs"));
        // The JSON key holds a transmit power percentage, which is stored in beaconTxPower as is.
        setBeaconTxPower(JsonUtil.getInt(src, "BeaconTransmitPowerPercentage"));
        setDescription(JsonUtil.getString(src, "Description"));
        setDeviceName(JsonUtil.getString(src, "DeviceName"));
        setDeviceNameId(JsonUtil.getLong(src, "DeviceName_ID"));
        setGpsLatitude(JsonUtil.getDouble(src, "GPSLatitude"));
        setGpsLongitude(JsonUtil.getDouble(src, "GPSLongitude"));
        setIbeaconEnabled(JsonUtil.getBoolean(src, "iBeaconEnabled"));
        setEventDataEnabled(JsonUtil.getString(src, "EventDataEnabled"));
        // The UUID arrives as a hex string and is kept as raw bytes, which are written to the BLOB
        // column.
        setIbeaconUuid(StringUtil.hexToBytes(JsonUtil.getString(src, "iBeaconUUID")));
        setIbeaconMajor(JsonUtil.getInteger(src, "iBeaconMajorVer"));
        setIbeaconMinor(JsonUtil.getInteger(src, "iBeaconMinorVer"));
        // The int is narrowed to a byte, so only its low 8 bits are kept; for example 200 becomes
        // -56.
        setIbeaconPower((byte) JsonUtil.getInt(src, "iBeaconPower"));
    }

    /**
     * @return Primary key column name, null for this record.
     */
    @Override public final String getPrimaryKeyColumn() { return null; }

    // ------


    /**
     * This returns the name for the table in SQLite. It does NOT have to correspond to the class name.
     *
     * @return Name of the SQLite table which contains the objects of this type.
     */
    @Override public final String getTableName() {
        // The table name is shared through the DbEntity interface and does not follow the class
        // name.
        return "tr_device_name";
    }

    // endregion
}
