/*
 * Stores one tracking event as a row of tr_tracking and turns it into ContentValues, into JSON or
 * back from a Cursor. The schema grew in steps: six original columns plus the six in ADDED, and
 * the static upgrade and downgrade methods return the SQL that moves the table between versions by
 * slicing that list. A finished session becomes an event when a caller asks getTrackingType for
 * its type, then calls applySession and the setters before saving. Column names, types,
 * ContentValues and cursor reads must all cover the same twelve columns, or saving or loading
 * under the current schema fails.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A usage event of a broker session (open, duration, stop, time), kept in tr_tracking until the
 * next activity sync sends it.
 */
class TRTracking implements DbRecord {
    static final String TABLE = "tr_tracking";

    /**
     * Parallel arrays: the type at each index belongs to the column at the same index, so both
     * must change together.
     */
    private static final String[] V1_COLUMNS = {"id", "key_timestamp", "event_type", "serial_number", "event_value", "value_set"};
    private static final String[] V1_TYPES = {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER(8)", "INTEGER(4)", "INTEGER(8)", "INTEGER(8)", "INTEGER(1)"};
    /** Columns added by schema versions 2, 6, 8, 9 and 10, in that order. */
    private static final String[][] ADDED = {
            {"extra_data", "TEXT"},
            {"latitude", "REAL"},
            {"longitude", "REAL"},
            {"operation", "INTEGER(4)"},
            {"exit_code", "INTEGER(4)"},
            {"device_serial_number", "INTEGER(8)"},
    };

    /**
     * Null until the row is saved or loaded; toContentValues leaves it out while null, so SQLite's
     * autoincrement assigns it on insert.
     */
    private Long id;
    private long timestamp = System.currentTimeMillis();
    private int eventType;
    private long serialNumber;
    private long eventValue;
    private boolean valueSet;
    private String extraData;
    /**
     * Boxed so a missing location stays null through the database instead of becoming 0.0.
     */
    private Double latitude;
    private Double longitude;
    private int operation;
    private int exitCode;
    private long deviceSerialNumber;

    static Map<String, String> initialColumns() {
        return columnsUpTo(0);
    }

    /**
     * Builds the original columns plus the first added entries of ADDED, in insertion order; for
     * example, added 3 gives the six original columns, then extra_data, latitude and longitude.
     */
    private static Map<String, String> columnsUpTo(final int added) {
        final Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < V1_COLUMNS.length; i++) {
            map.put(V1_COLUMNS[i], V1_TYPES[i]);
        }
        for (int i = 0; i < added; i++) {
            map.put(ADDED[i][0], ADDED[i][1]);
        }
        return map;
    }

    /**
     * Returns one add-column statement from SqlUtil per ADDED entry in [from, to); upgradeToV6Sql
     * passes 1 and 3, which adds latitude and longitude.
     */
    private static ArrayList<String> add(final int from, final int to) {
        final ArrayList<String> sql = new ArrayList<>();
        for (int i = from; i < to; i++) {
            sql.add(SqlUtil.addColumnSql(TABLE, ADDED[i][0], ADDED[i][1]));
        }
        return sql;
    }

    /** SQLite of the time drops no column: the table is rebuilt with the columns it keeps. */
    private static ArrayList<String> keep(final int added) {
        // The order matters: the copy must run after the new table exists and before the old one
        // is dropped, or the rows are lost. For example, downgradeFromV6Sql calls keep(1), so the
        // rebuilt table has the six original columns and extra_data.
        final Map<String, String> columns = columnsUpTo(added);
        final ArrayList<String> sql = new ArrayList<>();
        sql.add(SqlUtil.renameTable(TABLE, TABLE + "_old"));
        sql.add(SqlUtil.createTableSql(TABLE, columns, null));
        sql.add(SqlUtil.copyColumns(TABLE + "_old", TABLE, columns.keySet().toArray(new String[0])));
        sql.add(SqlUtil.dropTableSql(TABLE + "_old"));
        return sql;
    }

    /**
     * The ranges follow the version comment on ADDED: version 2 adds index 0, version 6 adds
     * indexes 1 and 2, and versions 8, 9 and 10 add one column each.
     */
    static ArrayList<String> upgradeToV2Sql() { return add(0, 1); }
    static ArrayList<String> upgradeToV6Sql() { return add(1, 3); }
    static ArrayList<String> upgradeToV8Sql() { return add(3, 4); }
    static ArrayList<String> upgradeToV9Sql() { return add(4, 5); }
    static ArrayList<String> upgradeToV10Sql() { return add(5, 6); }
    /**
     * Each downgrade keeps the columns that existed before that version, which is that version's
     * upgrade start index; V8 added index 3, so downgrading from V8 keeps three added columns.
     */
    static ArrayList<String> downgradeFromV2Sql() { return keep(0); }
    static ArrayList<String> downgradeFromV6Sql() { return keep(1); }
    static ArrayList<String> downgradeFromV8Sql() { return keep(3); }
    static ArrayList<String> downgradeFromV9Sql() { return keep(4); }
    static ArrayList<String> downgradeFromV10Sql() { return keep(5); }

    /** The event a finished session records: 2 an open, 4 a failed session; -1 for none. */
    static int getTrackingType(final SessionState session) {
        if (session == null || session.operation == null) {
            return -1;
        }
        // A non-zero exit code wins over the operation, so any failed session is recorded as event
        // 4, even one that was not ObtainKey.
        if (session.exitCode != 0) {
            return 4;
        }
        // A successful session of any other operation gets -1, the same answer as a missing
        // session or operation.
        return session.operation == BrokerOperation.ObtainKey ? 2 : -1;
    }

    void applySession(final SessionState session) {
        // A start time of 0 falls back to the current time.
        timestamp = session.startTime != 0 ? session.startTime : System.currentTimeMillis();
        // A missing operation is stored as 0, the same value as the ordinal of BrokerOperation's
        // first constant.
        operation = session.operation != null ? session.operation.ordinal() : 0;
        exitCode = session.exitCode;
        extraData = session.errorText;
        // Without a location, latitude and longitude keep their earlier values, which are null for
        // a new record.
        if (session.location != null) {
            latitude = session.location.getLatitude();
            longitude = session.location.getLongitude();
        }
        // deviceSerialNumber is taken only when a broker is set; otherwise it keeps its earlier
        // value, 0 for a new record.
        if (session.broker != null) {
            deviceSerialNumber = session.lastSerial;
        }
    }

    void setEventType(final int eventType) { this.eventType = eventType; }

    void setSerialNumber(final long serialNumber) { this.serialNumber = serialNumber; }

    void setEventValue(final long eventValue) { this.eventValue = eventValue; }

    void setValueSet(final boolean valueSet) { this.valueSet = valueSet; }

    Long getId() { return id; }

    String getExtraData() { return extraData; }

    /**
     * Unknown types fall to the default, so event type 7 is named "Event7".
     */
    String getEventName() {
        switch (eventType) {
            case 1: return "Duration";
            case 2: return "Open";
            case 3: return "Stop";
            case 4: return "Failure";
            case 13: return "Time";
            default: return "Event" + eventType;
        }
    }

    JSONObject toJsonObject(final boolean forServer) {
        final JSONObject json = new JSONObject();
        // The row id goes only into the server form.
        if (forServer) {
            JsonUtil.put(json, "Id", id);
        }
        JsonUtil.put(json, "Timestamp", timestamp);
        JsonUtil.put(json, "EventType", eventType);
        JsonUtil.put(json, "EventName", getEventName());
        JsonUtil.put(json, "SerialNumber", serialNumber);
        // The event value is written only when valueSet is true, so an unset 0 is left out rather
        // than sent as a value.
        if (valueSet) {
            JsonUtil.put(json, "EventValue", eventValue);
        }
        JsonUtil.put(json, "Operation", operation);
        JsonUtil.put(json, "ExitCode", exitCode);
        JsonUtil.put(json, "DeviceSerialNumber", deviceSerialNumber);
        JsonUtil.put(json, "Latitude", latitude);
        JsonUtil.put(json, "Longitude", longitude);
        return json;
    }

    @Override
    public String getTableName() { return TABLE; }

    @Override
    public String getPrimaryKeyColumn() { return "id"; }

    @Override
    public String[] getColumnNames() { return columnsUpTo(ADDED.length).keySet().toArray(new String[0]); }

    @Override
    public String[] getColumnTypes() { return columnsUpTo(ADDED.length).values().toArray(new String[0]); }

    @Override
    public String getWhereClause() { return "id = ?"; }

    @Override
    public String[] getWhereArgs() { return new String[]{String.valueOf(id)}; }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        if (id != null) {
            values.put("id", id);
        }
        values.put("key_timestamp", timestamp);
        values.put("event_type", eventType);
        values.put("serial_number", serialNumber);
        values.put("event_value", eventValue);
        values.put("value_set", valueSet ? 1 : 0);
        values.put("extra_data", extraData);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("operation", operation);
        values.put("exit_code", exitCode);
        values.put("device_serial_number", deviceSerialNumber);
        return values;
    }

    @Override
    public void loadFromCursor(final Cursor c) {
        // The cursor must hold every column of the newest schema, because getColumnIndexOrThrow
        // throws when one is missing.
        id = c.getLong(c.getColumnIndexOrThrow("id"));
        timestamp = c.getLong(c.getColumnIndexOrThrow("key_timestamp"));
        eventType = c.getInt(c.getColumnIndexOrThrow("event_type"));
        serialNumber = c.getLong(c.getColumnIndexOrThrow("serial_number"));
        eventValue = c.getLong(c.getColumnIndexOrThrow("event_value"));
        valueSet = c.getInt(c.getColumnIndexOrThrow("value_set")) != 0;
        extraData = c.getString(c.getColumnIndexOrThrow("extra_data"));
        final int lat = c.getColumnIndexOrThrow("latitude");
        final int lon = c.getColumnIndexOrThrow("longitude");
        // The isNull checks keep a stored NULL as null, because getDouble cannot return null.
        latitude = c.isNull(lat) ? null : c.getDouble(lat);
        longitude = c.isNull(lon) ? null : c.getDouble(lon);
        operation = c.getInt(c.getColumnIndexOrThrow("operation"));
        exitCode = c.getInt(c.getColumnIndexOrThrow("exit_code"));
        deviceSerialNumber = c.getLong(c.getColumnIndexOrThrow("device_serial_number"));
    }
}
