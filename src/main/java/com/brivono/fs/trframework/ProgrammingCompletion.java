package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Records that a device, identified by serial number, was programmed with an owner id and a system
 * code at a given date. Rows live in tr_remote_programming_completion with an autoincrement id
 * that also drives the where clause. toContentValues and loadFromCursor move all five fields, and
 * toJson builds the outgoing form without the id. All fields are boxed Longs, so each may be null.
 */
class ProgrammingCompletion implements DbEntity, DbRecord {

    /**
     * Null until assigned; it is the only column used by getWhereClause and getWhereArgs.
     */
    private Long id;

    Long getId() {
        return id;
    }

    void setId(Long value) {
        id = value;
    }

    private Long deviceSerialNumber;

    Long getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    void setDeviceSerialNumber(Long value) {
        deviceSerialNumber = value;
    }

    private Long programmedOwnerId;

    Long getProgrammedOwnerId() {
        return programmedOwnerId;
    }

    void setProgrammedOwnerId(Long value) {
        programmedOwnerId = value;
    }

    private Long programmedSystemCode;

    Long getProgrammedSystemCode() {
        return programmedSystemCode;
    }

    void setProgrammedSystemCode(Long value) {
        programmedSystemCode = value;
    }

    /**
     * Timestamp of the programming, passed to DateUtil.formatIsoUtc in toJson.
     */
    private Long programmedDate;

    Long getProgrammedDate() {
        return programmedDate;
    }

    void setProgrammedDate(Long value) {
        programmedDate = value;
    }

    @Override
    public String toString() {
        // Formatting errors fall back to Object.toString; the system code prints in uppercase hex,
        // e.g. 6699 as 1A2B.
        try {
            return String.format(Locale.US, "deviceSerial: %d, updatedSystemCode: %X",
                    deviceSerialNumber, programmedSystemCode);
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public String getTableName() {
        return "tr_remote_programming_completion";
    }

    @Override
    public String getPrimaryKeyColumn() {
        // The id column's type carries the primary key declaration, so no separate key column is
        // returned.
        return null;
    }

    @Override
    public String[] getColumnNames() {
        // Order matches getColumnTypes index by index.
        return new String[] {
                "id",
                "device_serial_number",
                "programmed_owner_id",
                "programmed_system_code",
                "programmed_date",
        };
    }

    @Override
    public String[] getColumnTypes() {
        return new String[] {
                "INTEGER PRIMARY KEY AUTOINCREMENT",    // id
                "INTEGER(8)",                           // device_serial_number
                "INTEGER(8)",                           // programmed_owner_id
                "INTEGER(8)",                           // programmed_system_code
                "INTEGER(8)",                           // programmed_date
        };
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        ContentValuesUtil.putObject(values, "id", getId());
        ContentValuesUtil.putObject(values, "device_serial_number", getDeviceSerialNumber());
        ContentValuesUtil.putObject(values, "programmed_owner_id", getProgrammedOwnerId());
        ContentValuesUtil.putObject(values, "programmed_system_code", getProgrammedSystemCode());
        ContentValuesUtil.putObject(values, "programmed_date", getProgrammedDate());
        return values;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Reads through CursorUtil, unlike OwnerData, so these columns are read as Long values
        // that may be null.
        setId(CursorUtil.getLong(cursor, "id"));
        setDeviceSerialNumber(CursorUtil.getLong(cursor, "device_serial_number"));
        setProgrammedOwnerId(CursorUtil.getLong(cursor, "programmed_owner_id"));
        setProgrammedSystemCode(CursorUtil.getLong(cursor, "programmed_system_code"));
        setProgrammedDate(CursorUtil.getLong(cursor, "programmed_date"));
    }

    @Override
    public final String getWhereClause() {
        return String.format("%s = ?", "id");
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[] { String.valueOf(getId()) };
    }

    @Override
    public final JSONObject toJson() {

        JSONObject json = new JSONObject();

        // Keys are fixed strings, note the underscore in ProgrammedOwner_ID; the row id is not
        // included.
        JsonUtil.put(json, "DeviceSerialNumber", deviceSerialNumber);
        JsonUtil.put(json, "ProgrammedDate", DateUtil.formatIsoUtc(programmedDate));
        JsonUtil.put(json, "ProgrammedOwner_ID", programmedOwnerId);
        // Pads to 8 uppercase hex digits, e.g. 6699 becomes 00001A2B, the same text form that
        // RemoteProgrammingCookie.fillFromJson parses back with radix 16.
        JsonUtil.put(json, "ProgrammedSystemCode",
                String.format(Locale.US, "%08X", programmedSystemCode));

        return json;
    }
}
