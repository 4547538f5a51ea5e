/*
 * Holds a programming cookie received as JSON: its number, the target device serial, raw data
 * bytes, an owner id and the new system code. The fields have getters only, so they are set by
 * fillFromJson or loadFromCursor. The number is both the primary key and the only where-clause
 * value, and data is stored as a BLOB.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

class RemoteProgrammingCookie implements DbEntity, DbRecord {

    private Long number;

    Long getNumber() {
        return number;
    }

    private Long deviceSerialNumber;

    Long getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    private byte[] data;

    byte[] getData() {
        return data;
    }

    private Long ownerId;

    Long getOwnerId() {
        return ownerId;
    }

    private Long updatedSystemCode;

    Long getUpdatedSystemCode() {
        return updatedSystemCode;
    }

    @Override
    public String toString() {
        try {
            // Data prints as hex through StringUtil.bytesToHex; any failure falls back to
            // Object.toString.
            return String.format(Locale.US, "number: %d, data: %s",
                    number, StringUtil.bytesToHex(data));
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public String getTableName() {
        return "tr_remote_programming_cookie";
    }

    @Override
    public String getPrimaryKeyColumn() {
        // number is a plain INTEGER(8) taken from the JSON CookieNum and is not autoincremented,
        // so each row's value must be unique.
        return "number";
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
                "number",
                "device_serial_number",
                "data",
                "owner_id",
                "updated_system_code",
        };
    }

    @Override
    public String[] getColumnTypes() {
        return new String[] {
                "INTEGER(8)",           // number
                "INTEGER(8)",           // device_serial_number
                "BLOB",                 // data
                "INTEGER(8)",           // owner_id
                "INTEGER(8)",           // updated_system_code
        };
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        ContentValuesUtil.putObject(values, "number", getNumber());
        ContentValuesUtil.putObject(values, "device_serial_number", getDeviceSerialNumber());
        ContentValuesUtil.putObject(values, "data", getData());
        ContentValuesUtil.putObject(values, "owner_id", getOwnerId());
        ContentValuesUtil.putObject(values, "updated_system_code", getUpdatedSystemCode());
        return values;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {

        number = CursorUtil.getLong(cursor, "number");
        deviceSerialNumber = CursorUtil.getLong(cursor, "device_serial_number");
        data = CursorUtil.getBlob(cursor, "data");
        ownerId = CursorUtil.getLong(cursor, "owner_id");
        updatedSystemCode = CursorUtil.getLong(cursor, "updated_system_code");
    }

    @Override
    public final String getWhereClause() {
        return String.format("%s = ?", "number");
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[] { String.valueOf(getNumber()) };
    }

    @Override
    public final void fillFromJson(JSONObject json) {

        number = JsonUtil.getLong(json, "CookieNum");
        deviceSerialNumber = JsonUtil.getLong(json, "DeviceSerialNumber");
        data = JsonUtil.getBytes(json, "Data");
        ownerId = JsonUtil.getLong(json, "Owner_ID");

        // NewSystemCode is hex text, so "00001A2B" becomes 6699. A missing or non-hex value makes
        // Long.parseLong throw NumberFormatException after the other four fields have already been
        // set.
        final String newSystemCode = JsonUtil.getString(json, "NewSystemCode");
        updatedSystemCode = Long.parseLong(newSystemCode, 16);
    }
}
