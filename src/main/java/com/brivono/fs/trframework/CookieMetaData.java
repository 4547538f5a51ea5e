/*
 * Maps one key/value entry of a numbered cookie onto the tr_cookie_meta_data table through the
 * DbRecord methods. The pair of cookie_number and key identifies a row: it is the declared primary
 * key, the where clause tests both, and getWhereArgs supplies them in the same order.
 * toContentValues and loadFromCursor move the three fields between the object and the database by
 * column name.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

final class CookieMetaData implements DbRecord {

    private Integer cookieNumber;

    private String key;

    private String value;

    public final Integer getCookieNumber() {
        return cookieNumber;
    }

    public final void setCookieNumber(Integer cookieNumber) {
        this.cookieNumber = cookieNumber;
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public final String getTableName() {
        return "tr_cookie_meta_data";
    }

    @Override
    public final String[] getColumnNames() {
        return new String[]{
                "cookie_number",
                "key",
                "value"};
    }

    @Override
    public final String[] getColumnTypes() {
        return new String[]{
                "INTEGER(4)",
                "TEXT",
                "TEXT"};
    }

    @Override
    public final String getPrimaryKeyColumn() {
        // A comma-separated pair, so the key spans two columns rather than one.
        return "cookie_number, key";
    }

    @Override
    public final String getWhereClause() {
        return String.format("%s = ? AND %s = ?",
                "cookie_number",
                "key");
    }

    @Override
    public final String[] getWhereArgs() {
        // Order matches the placeholders in getWhereClause; a null cookieNumber becomes the text
        // "null" through String.valueOf.
        return new String[]{
                String.valueOf(cookieNumber),
                key
        };
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesUtil.putObject(cv, "cookie_number", getCookieNumber());
        ContentValuesUtil.putObject(cv, "key", getKey());
        ContentValuesUtil.putObject(cv, "value", getValue());
        return cv;
    }

    @Override
    public final void loadFromCursor(Cursor c) {
        setCookieNumber(c.getInt(c.getColumnIndex("cookie_number")));
        setKey(c.getString(c.getColumnIndex("key")));
        setValue(c.getString(c.getColumnIndex("value")));
    }
}
