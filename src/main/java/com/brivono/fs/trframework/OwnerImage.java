/*
 * Holds one image belonging to an owner, stored in tr_owner_photo under the composite key of
 * owner_id and name. OwnerData.fillFromJson creates these entries through this class's
 * fillFromJson. It then sets ownerId and saves the transient data bytes to a file named by
 * getFileName. The table keeps only the key and the update time, and the where clause selects a
 * row by both key parts.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Object created to store and manipulate images data locally.
 */
class OwnerImage implements DbEntity, DbRecord {

    Long ownerId;

    String name;

    long lastUpdate;

    byte[] data;  // transient data, not stored in table

    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "ownerId: %d, name: %s, lastUpdate: %s",
                    ownerId, name, DateUtil.formatUtc(lastUpdate));
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public String getTableName() {
        return "tr_owner_photo";
    }

    @Override
    public String getPrimaryKeyColumn() {
        // Returns both key columns as one comma-separated string rather than a single column name.
        return "owner_id, name";
    }

    @Override
    public String[] getColumnNames() {
        return getColumnNames(1);
    }

    /**
     * Only base 1 yields columns; any other value returns an empty array. columnTypes follows the
     * same rule, and the two lists must stay in the same order.
     */
    private String[] getColumnNames(int base) {

        ArrayList<String> fields = new ArrayList<>();
        if (base == 1) {
            fields.addAll(baseColumnNames());
        }

        return StringUtil.toStringArray(fields);
    }

    private static ArrayList<String> baseColumnNames() {

        ArrayList<String> fields = new ArrayList<>();

        fields.add("owner_id");
        fields.add("name");
        fields.add("last_update");

        return fields;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes(1);
    }

    private String[] columnTypes(int base) {

        ArrayList<String> types = new ArrayList<>();
        if (base == 1) {
            types.addAll(baseColumnTypes());
        }

        return StringUtil.toStringArray(types);
    }

    private static ArrayList<String> baseColumnTypes() {

        ArrayList<String> types = new ArrayList<>();

        types.add("INTEGER(8)");    // owner_id
        types.add("TEXT");          // name
        types.add("INTEGER(8)");    // last update

        return types;
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();

        ContentValuesUtil.putObject(values, "owner_id", ownerId);
        ContentValuesUtil.putObject(values, "name", name);
        // data is left out, so rows written from here carry no image bytes; those live only in the
        // file named by getFileName.
        ContentValuesUtil.putObject(values, "last_update", lastUpdate);

        return values;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {

        ownerId = cursor.getLong(cursor.getColumnIndex("owner_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));

        lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
    }

    @Override
    public final String getWhereClause() {
        // The argument order in getWhereArgs must follow this clause: ownerId first, then name.
        return String.format("%s = ? AND %s = ?", "owner_id", "name");
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[] { String.valueOf(ownerId), name };
    }

    @Override
    public final void fillFromJson(JSONObject json) {

        // ownerId is not read from this JSON; the owning OwnerData sets it afterwards.
        name = JsonUtil.getString(json, "Name");
        data = JsonUtil.getBytes(json, "BinaryData");

        lastUpdate = JsonUtil.getTimestamp(json, "BinaryUpdateDate");
    }

    String getFileName() {
        // ownerId 42 and name "front" give OwnerImage_42_front. The name is inserted verbatim,
        // which is why OwnerData checks it for path separators before saving.
        return String.format(Locale.US, "OwnerImage_%d_%s", ownerId, name);
    }
}
