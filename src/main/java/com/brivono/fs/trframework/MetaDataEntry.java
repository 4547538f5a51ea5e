/*
 * Maps one key/value string pair to a row of the tr_client_meta_data table through the DbRecord
 * contract. The key is both the primary key and the only where argument, so a where-based lookup
 * matches the row with this entry's key.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

class MetaDataEntry implements DbRecord {
    private String key;
    private String value;

    final String getKey() {
        return key;
    }
    final void setKey(String key) {
        this.key = key;
    }

    final String getValue() {
        return value;
    }
    final void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        try {
            return String.format("key=%s, value=%s", this.key, this.value);
        } catch(Exception ex) {
            return super.toString();
        }
    }

    @Override
    public final String[] getColumnNames() {
        // The order matches getColumnTypes, and the value column is named val, not value.
        return new String[]{"key", "val"};
    }

    @Override
    public final String[] getColumnTypes() {
        return new String[]{"TEXT", "TEXT"};
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues record = new ContentValues();
        ContentValuesUtil.putString(record, "key", this.getKey());
        ContentValuesUtil.putString(record, "val", this.getValue());
        return record;
    }

    @Override
    public final void loadFromCursor(Cursor c) {
        // getColumnIndex gives -1 when a column is missing from the cursor, so the query must
        // select both key and val.
        this.setKey(c.getString(c.getColumnIndex("key")));
        this.setValue(c.getString(c.getColumnIndex("val")));
    }

    @Override
    public final String getWhereClause() {
        // Formats to "key = ?", with the placeholder bound to this entry's key by getWhereArgs.
        return String.format("%s = ?", "key");
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[]{ this.getKey() };
    }

    @Override
    public final String getTableName() {
        return "tr_client_meta_data";
    }

    @Override
    public final String getPrimaryKeyColumn() {
        return "key";
    }

}
