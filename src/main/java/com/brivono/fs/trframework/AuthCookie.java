/*
 * Holds one access cookie record stored in the tr_cookie table and moves it between raw bytes,
 * JSON, a database Cursor and ContentValues. fillFromBytes decodes the record number, type, serial
 * number, system code and access window from the raw bytes. fillFromJson and fillFromJsonReader
 * run the bytes through it and then set the descriptive text fields. toContentValues and
 * loadFromCursor map the fields to the columns listed in getColumnNames. Static helpers return SQL
 * statement lists that migrate the table between four schema versions, either by adding columns or
 * by rebuilding the table. The metaData map is filled only by the JsonReader path or
 * replaceMetaData, and toContentValues never writes it.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

// Cookie record stored in the tr_cookie table; the versioned schema is handled here by hand
final class AuthCookie
    implements DbEntity, DbRecord
{
    /**
     * Primary key of the row, taken from bytes 0 and 1 by readNumber; getWhereClause and
     * getWhereArgs match rows on it.
     */
    private Integer                                 number;

    /** Stored as Int32 */
    private Integer                                 type;

    /**
     * Full raw record as given to fillFromBytes or setData. The array reference is stored and
     * returned as is, so a caller that changes the array changes this cookie too.
     */
    private byte[]                                  data;

    /** Stored as Int32 */
    private Long                                    serialNumber;

    /**
     * Stays 0 unless readSystemCode recognises the type code (0, 5, 49 or 51).
     */
    private Long                                    systemCode;
    /**
     * Both access times are UTC milliseconds computed in fillFromBytes. They stay null for any
     * type other than 52 or 1, and accessStart also stays null for type 52 when the record has no
     * start.
     */
    private Long                                    accessStart;
    private Long                                    accessEnd;

    /**
     * The text fields below are never set by fillFromBytes; they come only from JSON or from a
     * database row.
     */
    private String                                  deviceName;
    private String                                  deviceDesc;
    private String                                  accessCategory;
    private String                                  accessCategoryDesc;
    private String                                  ownerName;
    /**
     * Held as Long, but the column is declared INTEGER(4) in getColumnTypes.
     */
    private Long                                    permissionId;
    private String                                  permissionName;
    private String                                  permissionDesc;

    /// Added version 2
    private String                                  cardCategoryName;
    private String                                  cardCategoryDesc;

    /// Added version 3
    private String setId;

    /// Added version 4
    private Double                                  latitude;
    /**
     * Unlike the other numeric fields, the coordinates keep null through a database round trip
     * because loadFromCursor reads them with readNullableDouble.
     */
    private Double                                  longitude;

    /**
     * Key/value pairs that have no column in getColumnNames, so a cookie saved with
     * toContentValues and read back with loadFromCursor comes back without them.
     */
    private final HashMap<String, String> metaData = new HashMap<>();
    /**
     * Returns the live map rather than a copy; changes made by the caller show up in this cookie.
     */
    public final HashMap<String, String> getMetaData() {
        return metaData;
    }

    /**
     * Clears the map before filling it, so no old pairs survive. If the list holds a key twice,
     * the later entry wins.
     */
    protected final void replaceMetaData(final ArrayList<CookieMetaData> newMetaData) {
        metaData.clear();
        for (CookieMetaData d : newMetaData) {
            metaData.put(d.getKey(), d.getValue());
        }
    }

    /**
     * Every field starts as null and the meta data map starts empty until one of the fill or load
     * methods runs.
     */
    public AuthCookie() {

    }

    public final Integer getNumber() {
        return number;
    }

    public final void setNumber(final Integer number) {
        this.number = number;
    }

    public final Integer getType() {
        return type;
    }

    public final void setType(final Integer type) {
        this.type = type;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(final byte[] data) {
        this.data = data;
    }

    public final Long getSerialNumber() {
        return serialNumber;
    }

    public final void setSerialNumber(final Long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final Long getSystemCode() {
        return systemCode;
    }

    public final void setSystemCode(final Long systemCode) {
        this.systemCode = systemCode;
    }

    public final Long getAccessStart() {
        return accessStart;
    }

    public final void setAccessStart(final Long accessStart) {
        this.accessStart = accessStart;
    }

    public final Long getAccessEnd() {
        return accessEnd;
    }

    public final void setAccessEnd(final Long accessEnd) {
        this.accessEnd = accessEnd;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public final String getDeviceDesc() {
        return deviceDesc;
    }

    public final void setDeviceDesc(final String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public final String getAccessCategory() {
        return accessCategory;
    }

    public final void setAccessCategory(final String accessCategory) {
        this.accessCategory = accessCategory;
    }

    public final String getAccessCategoryDesc() {
        return accessCategoryDesc;
    }

    public final void setAccessCategoryDesc(final String accessCategoryDesc) {
        this.accessCategoryDesc = accessCategoryDesc;
    }

    public final String getOwnerName() {
        return ownerName;
    }

    public final void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }

    public final Long getPermissionId() {
        return permissionId;
    }

    public final void setPermissionId(final Long permissionId) {
        this.permissionId = permissionId;
    }

    public final String getPermissionName() {
        return permissionName;
    }

    public final void setPermissionName(final String permissionName) {
        this.permissionName = permissionName;
    }

    public final String getPermissionDesc() {
        return permissionDesc;
    }

    public final void setPermissionDesc(final String permissionDesc) {
        this.permissionDesc = permissionDesc;
    }

    public final String getCardCategoryName() {
        return cardCategoryName;
    }

    public final void setCardCategoryName(final String cardCategoryName) {
        this.cardCategoryName = cardCategoryName;
    }

    public final String getCardCategoryDesc() {
        return cardCategoryDesc;
    }

    public final void setCardCategoryDesc(final String cardCategoryDesc) {
        this.cardCategoryDesc = cardCategoryDesc;
    }

    public final String getSetId() {
        return setId;
    }

    public final void setSetId(final String setId) {
        this.setId = setId;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Integer.toHexString and formatSystemCode take primitives, so a null type or system code
        // throws on unboxing; the catch then falls back to Object.toString. For example, type 52
        // prints as 34.
        try {
            return String.format(
                Locale.US,
                "num=%d, type=%s, serial=%d, sys=%s, data=%s",
                this.number,
                Integer.toHexString(this.type),
                this.serialNumber,
                formatSystemCode(this.systemCode),
                StringUtil.bytesToHex(this.data)
            );
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public final String[] getColumnNames() {
        // Order and length must match getColumnTypes index for index. Columns added in later
        // schema versions are appended at the end, after the fifteen version 1 columns.
        return new String[]{
                "number",
                "type",
                "data",
                "serial_number",
                "system_code",
                "access_start",
                "access_end",
                "device_name",
                "device_desc",
                "access_category",
                "access_category_desc",
                "owner_name",
                "permission_id",
                "permission_name",
                "permission_desc",
                "card_category_name", // v2
                "card_category_desc", // v2
                "set_id", // v3
                "latitude", // v4
                "longitude"}; // v4
    }

    @Override
    public final String[] getColumnTypes() {
        // Each entry is the SQL type of the column at the same index in getColumnNames; REAL for
        // the two version 4 location columns.
        return new String[]{
            "INTEGER(4)",
            "INTEGER(4)",
            "BLOB",
            "INTEGER(4)",
            "INTEGER(4)",
            "INTEGER(8)",
            "INTEGER(8)",
            "TEXT",
            "TEXT",
            "TEXT",
            "TEXT",
            "TEXT",
            "INTEGER(4)",
            "TEXT",
            "TEXT",
            "TEXT", // v2
            "TEXT", // v2
            "TEXT", // v3
            "REAL", // v4
            "REAL"}; // v4
    }

    //region Schema Upgrade
    // Column lists of the earlier schema versions, in column order
    private static String[]                         columnsV1() {
        // The exact columns copied when the table is rebuilt at version 1. It must name only
        // columns present in both the old table and the version 1 table.
        return new String[] {
            "number",
            "type",
            "data",
            "serial_number",
            "system_code",
            "access_start",
            "access_end",
            "device_name",
            "device_desc",
            "access_category",
            "access_category_desc",
            "owner_name",
            "permission_id",
            "permission_name",
            "permission_desc",
        };
    }

    /**
     * Version 1 columns plus the two card category columns; used by the version 2 rebuild.
     */
    private static String[]                         columnsV2() {
        return new String[] {
            "number",
            "type",
            "data",
            "serial_number",
            "system_code",
            "access_start",
            "access_end",
            "device_name",
            "device_desc",
            "access_category",
            "access_category_desc",
            "owner_name",
            "permission_id",
            "permission_name",
            "permission_desc",
            "card_category_name",
            "card_category_desc"
        };
    }

    /**
     * Version 2 columns plus set_id; used by the version 3 rebuild.
     */
    private static String[]                         columnsV3() {
        return new String[] {
            "number",
            "type",
            "data",
            "serial_number",
            "system_code",
            "access_start",
            "access_end",
            "device_name",
            "device_desc",
            "access_category",
            "access_category_desc",
            "owner_name",
            "permission_id",
            "permission_name",
            "permission_desc",
            "card_category_name",
            "card_category_desc",
            "set_id",
        };
    }

    /**
     * A HashMap has no defined iteration order, so this map records only names and types, not
     * column order.
     */
    private static Map<String, String>              columnMapV1() {
        final Map<String, String> map = new HashMap<>();
        map.put("number", "INTEGER(4)");
        map.put("type", "INTEGER(4)");
        map.put("data", "BLOB");
        map.put("serial_number", "INTEGER(4)");
        map.put("system_code", "INTEGER(4)");
        map.put("access_start", "INTEGER(8)");
        map.put("access_end", "INTEGER(8)");
        map.put("device_name", "TEXT");
        map.put("device_desc", "TEXT");
        map.put("access_category", "TEXT");
        map.put("access_category_desc", "TEXT");
        map.put("owner_name", "TEXT");
        map.put("permission_id", "INTEGER(4)");
        map.put("permission_name", "TEXT");
        map.put("permission_desc", "TEXT");
        return map;
    }

    private static Map<String, String>              columnMapV2() {
        // Each version's map starts from the previous one and adds its new columns, so version 3
        // has all fifteen version 1 entries plus three more.
        final Map<String, String> map = columnMapV1();
        map.put("card_category_name", "TEXT");
        map.put("card_category_desc", "TEXT");
        return map;
    }

    private static Map<String, String>              columnMapV3() {
        final Map<String, String> map = columnMapV2();
        map.put("set_id", "TEXT");
        return map;
    }

    /**
     * Adds the version 2 columns to the existing table in place, without copying any rows.
     */
    static ArrayList<String> addCardCategoryColumns() {
        return new ArrayList<>(Arrays.asList(
            SqlUtil.addColumnSql("tr_cookie", "card_category_name", "TEXT"),
            SqlUtil.addColumnSql("tr_cookie", "card_category_desc", "TEXT")
        ));
    }

    /**
     * Rebuilds the table with only the version 1 columns. The steps must run in this order:
     * renaming first frees the name tr_cookie for the new table, and copying before the drop keeps
     * the rows. Any column outside columnsV1 is discarded.
     */
    static ArrayList<String> createUpgradeV1Statements() {
        return new ArrayList<>(Arrays.asList(
            SqlUtil.renameTable("tr_cookie", "tr_cookie_old"),
            SqlUtil.createTableSql("tr_cookie", columnMapV1(), null),
            SqlUtil.copyColumns("tr_cookie_old", "tr_cookie", columnsV1()),
            SqlUtil.dropTableSql("tr_cookie_old")));
    }

    /**
     * In-place addition of the version 3 column.
     */
    static ArrayList<String> addSetIdColumn() {
        return new ArrayList<>(Arrays.asList(
            SqlUtil.addColumnSql("tr_cookie", "set_id", "TEXT")));
    }

    /**
     * Same rename, create, copy and drop sequence as the version 1 rebuild, using its own
     * temporary table name and the version 2 column set.
     */
    static ArrayList<String> createUpgradeV2Statements() {
        return new ArrayList<>(Arrays.asList(
            SqlUtil.renameTable("tr_cookie", "tr_cookie_old_v3"),
            SqlUtil.createTableSql("tr_cookie", columnMapV2(), null),
            SqlUtil.copyColumns("tr_cookie_old_v3", "tr_cookie", columnsV2()),
            SqlUtil.dropTableSql("tr_cookie_old_v3")));
    }

    /**
     * In-place addition of the two REAL location columns for version 4.
     */
    static ArrayList<String> addLocationColumns() {
        return new ArrayList<>(Arrays.asList(
            SqlUtil.addColumnSql("tr_cookie", "latitude", "REAL"),
            SqlUtil.addColumnSql("tr_cookie", "longitude", "REAL")));
    }

    /**
     * Rebuild to the version 3 column set; latitude and longitude are not in columnsV3, so they
     * are dropped.
     */
    static ArrayList<String> createUpgradeV3Statements() {
        return new ArrayList<>(Arrays.asList(
            SqlUtil.renameTable("tr_cookie", "tr_cookie_old_v4"),
            SqlUtil.createTableSql("tr_cookie", columnMapV3(), null),
            SqlUtil.copyColumns("tr_cookie_old_v4", "tr_cookie", columnsV3()),
            SqlUtil.dropTableSql("tr_cookie_old_v4")));
    }
    //endregion

    @Override
    public final ContentValues toContentValues() {
        // Writes one entry for each column named in getColumnNames, under the same names; the meta
        // data map is left out.
        final ContentValues values = new ContentValues();
        ContentValuesUtil.putObject(values, "number", this.getNumber());
        ContentValuesUtil.putObject(values, "type", this.getType());
        ContentValuesUtil.putObject(values, "data", this.getData());
        ContentValuesUtil.putObject(values, "serial_number", this.getSerialNumber());
        ContentValuesUtil.putObject(values, "system_code", this.getSystemCode());
        ContentValuesUtil.putObject(values, "access_start", this.getAccessStart());
        ContentValuesUtil.putObject(values, "access_end", this.getAccessEnd());
        ContentValuesUtil.putObject(values, "device_name", this.getDeviceName());
        ContentValuesUtil.putObject(values, "device_desc", this.getDeviceDesc());
        ContentValuesUtil.putObject(values, "access_category", this.getAccessCategory());
        ContentValuesUtil.putObject(values, "access_category_desc", this.getAccessCategoryDesc());
        ContentValuesUtil.putObject(values, "owner_name", this.getOwnerName());
        ContentValuesUtil.putObject(values, "permission_id", this.getPermissionId());
        ContentValuesUtil.putObject(values, "permission_name", this.getPermissionName());
        ContentValuesUtil.putObject(values, "permission_desc", this.getPermissionDesc());
        ContentValuesUtil.putObject(values, "card_category_name", this.getCardCategoryName()); // v2
        ContentValuesUtil.putObject(values, "card_category_desc", this.getCardCategoryDesc()); // v2
        ContentValuesUtil.putObject(values, "set_id", this.getSetId()); // v3
        ContentValuesUtil.putObject(values, "latitude", this.getLatitude()); // v4
        ContentValuesUtil.putObject(values, "longitude", this.getLongitude()); // v4
        return values;
    }

    @Override
    public final void loadFromCursor(final Cursor cursor) {
        // The cursor must already be on a row. Integer and long columns are read without a null
        // check, while latitude and longitude go through readNullableDouble.
        this.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
        this.setType(cursor.getInt(cursor.getColumnIndex("type")));
        this.setData(cursor.getBlob(cursor.getColumnIndex("data")));
        this.setSerialNumber(cursor.getLong(cursor.getColumnIndex("serial_number")));
        this.setSystemCode(cursor.getLong(cursor.getColumnIndex("system_code")));
        this.setAccessStart(cursor.getLong(cursor.getColumnIndex("access_start")));
        this.setAccessEnd(cursor.getLong(cursor.getColumnIndex("access_end")));
        this.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
        this.setDeviceDesc(cursor.getString(cursor.getColumnIndex("device_desc")));
        this.setAccessCategory(cursor.getString(cursor.getColumnIndex("access_category")));
        this.setAccessCategoryDesc(cursor.getString(cursor.getColumnIndex("access_category_desc")));
        this.setOwnerName(cursor.getString(cursor.getColumnIndex("owner_name")));
        this.setPermissionId(cursor.getLong(cursor.getColumnIndex("permission_id")));
        this.setPermissionName(cursor.getString(cursor.getColumnIndex("permission_name")));
        this.setPermissionDesc(cursor.getString(cursor.getColumnIndex("permission_desc")));
        this.setCardCategoryName(cursor.getString(cursor.getColumnIndex("card_category_name")));
        this.setCardCategoryDesc(cursor.getString(cursor.getColumnIndex("card_category_desc")));
        this.setSetId(cursor.getString(cursor.getColumnIndex("set_id")));
        this.setLatitude(readNullableDouble(cursor, "latitude"));
        this.setLongitude(readNullableDouble(cursor, "longitude"));
    }

    /**
     * Checks isNull before getDouble so a missing coordinate comes back as null instead of a
     * number.
     */
    private Double readNullableDouble(final Cursor cursor, final String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        if(cursor.isNull(index)) {
            return null;
        }
        return cursor.getDouble(index);
    }

    @Override
    public final String getWhereClause() {
        // One positional placeholder, filled by the single value from getWhereArgs.
        return String.format("%s = ?", "number");
    }

    @Override
    public final String[] getWhereArgs() {
        // One argument for the single placeholder in getWhereClause: the record number as text.
        return new String[] {String.valueOf(this.getNumber())};
    }

    @Override
    public final String getTableName() {
        return "tr_cookie";
    }

    @Override
    public final String getPrimaryKeyColumn() {
        return "number";
    }

    @Override
    public final void fillFromJson(final JSONObject obj) {
        // Decodes the bytes first and then sets the text fields. Unlike fillFromJsonReader, this
        // method does not clear fields beforehand and never touches the meta data map.
        this.fillFromBytes(JsonUtil.getBytes(obj, "Data"));
        this.setDeviceName(JsonUtil.getString(obj, "DeviceName"));
        this.setDeviceDesc(JsonUtil.getString(obj, "DeviceNameDescription"));
        this.setAccessCategory(JsonUtil.getString(obj, "AccessCategoryName"));
        this.setAccessCategoryDesc(JsonUtil.getString(obj, "AccessCategoryDescription"));
        this.setOwnerName(JsonUtil.getString(obj, "DeviceOwnerName"));
        this.setPermissionId(JsonUtil.getLong(obj, "PermissionId"));
        this.setPermissionName(JsonUtil.getString(obj, "PermissionName"));
        this.setPermissionDesc(JsonUtil.getString(obj, "PermissionDescription"));
        this.setCardCategoryName(JsonUtil.getString(obj, "CardCategoryName"));
        this.setCardCategoryDesc(JsonUtil.getString(obj, "CardCategoryDescription"));
        this.setSetId(JsonUtil.getString(obj, "SetID"));
        // The explicit null default means a missing coordinate key leaves the coordinate null.
        this.setLatitude(JsonUtil.getDouble(obj, "GPSLatitude", (Double) null));
        this.setLongitude(JsonUtil.getDouble(obj, "GPSLongitude", (Double) null));
    }

    /**
     * Resets every field and empties the meta data, so a reused object keeps nothing from an
     * earlier fill.
     */
    private void clearFields() {
        number = null;
        type = null;
        data = null;
        serialNumber = null;
        systemCode = null;
        accessStart = null;
        accessEnd = null;
        deviceName = null;
        deviceDesc = null;
        accessCategory = null;
        accessCategoryDesc = null;
        ownerName = null;
        permissionId = null;
        permissionName = null;
        permissionDesc = null;
        cardCategoryName = null;
        cardCategoryDesc = null;
        setId = null;
        latitude = null;
        longitude = null;
        metaData.clear();
    }

    /**
     * Fills this cookie with values from the provided {@link JsonReader}.
     * All fields are cleared first; unknown fields are skipped and errors are logged.
     *
     * @param reader An open {@link JsonReader}.
     */
    public final void fillFromJsonReader(final JsonReader reader) {
        // Any exception ends parsing at once and is only logged. Fields set before the failure
        // keep their values, and the reader is left inside the object.
        try {
            // Clearing happens even when reader is null, so a null reader leaves an empty cookie.
            clearFields();
            if (reader != null) {
                reader.beginObject();
                while (reader.hasNext()) {
                    // Key names are matched exactly and are case sensitive; any other spelling
                    // falls to the skip branch.
                    switch(reader.nextName()) {
                        case "Data":
                            final String base64 = reader.nextString();
                            if(base64 != null) {
                                // The decoded bytes set only the byte-derived fields, so Data can
                                // appear before or after the text keys without overwriting them.
                                final byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
                                fillFromBytes(bytes);
                            }
                            break;
                        case "DeviceName":
                            setDeviceName(reader.nextString());
                            break;
                        case "DeviceNameDescription":
                            setDeviceDesc(reader.nextString());
                            break;
                        case "AccessCategoryName":
                            setAccessCategory(reader.nextString());
                            break;
                        case "AccessCategoryDescription":
                            setAccessCategoryDesc(reader.nextString());
                            break;
                        case "DeviceOwnerName":
                            setOwnerName(reader.nextString());
                            break;
                        case "PermissionId":
                            // nextLong throws if the value is not a whole number that fits in a
                            // long, which ends the whole parse through the outer catch.
                            setPermissionId(reader.nextLong());
                            break;
                        case "PermissionName":
                            setPermissionName(reader.nextString());
                            break;
                        case "PermissionDescription":
                            setPermissionDesc(reader.nextString());
                            break;
                        case "CardCategoryName":
                            setCardCategoryName(reader.nextString());
                            break;
                        case "CardCategoryDescription":
                            setCardCategoryDesc(reader.nextString());
                            break;
                        case "SetID":
                            setSetId(reader.nextString());
                            break;
                        case "GPSLatitude":
                            // The coordinates are set only when the keys are present; otherwise
                            // they stay null from clearFields.
                            setLatitude(reader.nextDouble());
                            break;
                        case "GPSLongitude":
                            setLongitude(reader.nextDouble());
                            break;
                        case "MetaData":
                            // Consumes the whole nested object, so the outer loop resumes at the
                            // next key.
                            parseMetaData(reader);
                            break;
                        default:
                            // skip fields not handled here
                            reader.skipValue();
                            break;
                    }
                }
                // Closes the cookie object; this is reached only when every value above was read
                // without an exception.
                reader.endObject();
            }
        } catch (final Exception e) {
            // Errors are logged as warnings and not rethrown, so the caller cannot tell a partial
            // fill from a complete one.
            TrLogger.logWarningThrowable(this.getClass(), "fillFromJsonReader", e);
        }
    }

    /**
     * Replaces the meta data with the pairs of one nested JSON object. A duplicate key keeps its
     * last value.
     */
    private void parseMetaData(final JsonReader reader) {
        if (reader != null) {
            try {
                metaData.clear();

                reader.beginObject();
                while (reader.hasNext()) {
                    final String key = reader.nextName();
                    // JsonReader.nextString also returns numbers in string form, but a null, array
                    // or object value throws here.
                    final String value = reader.nextString();
                    this.metaData.put(key, value);
                }
                reader.endObject();
            } catch (Exception e) {
                // The exception is caught here rather than in the caller, so the map keeps the
                // pairs read before the failure.
                TrLogger.logWarningThrowable(this.getClass(), "parseMetaData", e);
            }
        }
    }

    /**
     * A null array changes nothing. Otherwise the byte-derived fields are replaced and the data
     * reference is stored.
     */
    public final void fillFromBytes(final byte[] bytes) {
        if(bytes != null) {
            final int number = readNumber(bytes);
            final int type = readType(bytes);
            final long serialNumber = readSerialNumber(bytes);
            final long systemCode = readSystemCode(bytes);
            this.setNumber(number);
            this.setType(type);
            this.setSerialNumber(serialNumber);
            this.setSystemCode(systemCode);
            this.setData(bytes);

            // Resets the access window first, so a type without one does not keep times from an
            // earlier fill.
            this.setAccessStart(null);
            this.setAccessEnd(null);

            // Access times are stored in 15 minute units since 2000-01-01
            final long plsStartAt = DateUtil.utcTimeMillis(2000, 1, 1, 0, 0, 0);
            // Type 52 is decoded through ParsedRecord and type 1 straight from fixed offsets. Both
            // count quarter hours: 900000 ms is 15 minutes.
            if (type == 52) {
                final ParsedRecord record = new ParsedRecord();
                record.parse(bytes);
                // Both times are moved back by subtype quarter hours. For example, subtype 4 and
                // an end offset of 96 give plsStartAt + 86,400,000 − 3,600,000 = plsStartAt +
                // 82,800,000 ms.
                final long offsetMillis = record.subtype * 900000L;
                // Only the start depends on hasStart; the end is always set for type 52.
                if (record.hasStart) {
                    this.setAccessStart(plsStartAt + record.startOffset * 900000L - offsetMillis);
                }
                this.setAccessEnd(plsStartAt + record.endOffset * 900000L - offsetMillis);
            } else if (type == 1) {
                // Type 1 uses byte 25 as the shift in quarter hours, and two 24-bit counts at
                // bytes 26 to 28 and 29 to 31, so the array must reach index 31.
                final long offsetMillis = ByteUtil.readByte(bytes, 25) * 900000L;
                // The 24-bit count can reach 16,777,215. The multiplier 900000L makes the product
                // a long, because about 1.5 × 10^13 would overflow an int.
                final int startOffset = ByteUtil.readUInt24At(1, bytes, 26);
                final int endOffset = ByteUtil.readUInt24At(1, bytes, 29);
                this.setAccessStart(plsStartAt + startOffset * 900000L - offsetMillis);
                this.setAccessEnd(plsStartAt + endOffset * 900000L - offsetMillis);
            }
        }
    }

    /**
     * Record number from the first two bytes.
     */
    public static int readNumber(final byte[] response) {
        return ByteUtil.readUInt16(1, response, 0);
    }

    /**
     * Type code from byte 2, read unsigned, so the range is 0 to 255.
     */
    public static int readType(final byte[] response) {
        return ByteUtil.readUnsignedByte(response, 2);
    }

    /**
     * Type 0 keeps the system code at offset 8, and types 5, 49 and 51 keep it at offset 4. Every
     * other type gives 0.
     */
    public static long readSystemCode(final byte[] response) {
        final int typeCode = AuthCookie.readType(response);
        if(typeCode == 0) {
            return ByteUtil.readUInt32(1, response, 8);
        } else if (typeCode == 5 || typeCode == 49 || typeCode == 51) {
            return ByteUtil.readUInt32(1, response, 4);
        }
        return 0;
    }

    /**
     * Hex digits, zero-padded on the left to four characters and upper-cased. For example, 418
     * gives 1a2, then 01A2.
     */
    public static String formatSystemCode(final long systemCode) {
        return StringUtil.padLeft(Long.toHexString(systemCode), '0', 4).toUpperCase();
    }

    /**
     * Types 0, 6, 48 and 52 keep the serial at offset 4; all others give 0. For type 0 the serial
     * is at offset 4 and the system code at offset 8. For types 5, 49 and 51, offset 4 holds the
     * system code and the serial is 0.
     */
    public static long readSerialNumber(final byte[] response) {
        final int typeCode = readType(response);
        if (typeCode == 0 || typeCode == 6 || typeCode == 48 || typeCode == 52) {
            return ByteUtil.readUInt32(1, response, 4);
        }
        return 0;
    }
}
