/*
 * Holds one named setting as a typed value and maps it to and from a row of the tr_config table
 * through the DbRecord methods. Each typed setter records its kind in fieldType, and
 * toContentValues, loadFromCursor and valueAsString all switch on that kind to pick which value
 * field to write, read or print. Rows are keyed by the field name, so each name has one stored
 * value. Booleans are kept as the Integer 1 or 0 rather than as a kind of their own.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A database record used to store persistent settings used by the API.
 */
final class TRConfig implements DbRecord {
    /**
     * Constant names are stored as text in the type column and restored with valueOf, so renaming
     * a constant makes existing rows fail to load.
     */
    public enum FieldType {
        Integer,
        Long,
        String,
        Blob,
        Double;
    }

    // ==============================================================
    // What to share with the outside world
    // ==============================================================

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Unboxes the stored Integer, so call this only after an int or boolean value was set or
     * loaded; otherwise it throws NullPointerException.
     */
    public int getIntValue() {
        return this.intValue;
    }

    public void setIntValue(int value) {
        setFieldType(FieldType.Integer);
        this.intValue = value;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long value) {
        setFieldType(FieldType.Long);
        this.longValue = value;
    }

    /**
     * True only for a stored 1; setBooleanValue writes 1 or 0, so any other int reads as false.
     * Like getIntValue, it needs an Integer to be stored.
     */
    public boolean getBooleanValue() {
        return (this.intValue == 1);
    }

    /**
     * Stores the flag under the Integer kind, so new TRConfig(name, true) persists type Integer
     * with val 1, and reading it back through getIntValue gives 1.
     */
    public void setBooleanValue(boolean value) {
        setIntValue(value ? 1 : 0);
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String value) {
        setFieldType(FieldType.String);
        this.stringValue = value;
    }

    public byte[] getBlobValue() {
        return blobValue;
    }

    public void setBlobValue(byte[] value) {
        setFieldType(FieldType.Blob);
        this.blobValue = value;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double value) {
        setFieldType(FieldType.Double);
        doubleValue = value;
    }

    /**
     * Narrows the stored double to float, and returns 0 when no double is held, for example when
     * only an int was set.
     */
    public float getFloatValue() {
        return doubleValue != null ? (float) doubleValue.doubleValue() : 0f;
    }

    // ==============================================================
    // Internals
    // ==============================================================

    private String fieldName;
    /**
     * Every typed setter sets this, and it alone decides which value field below is written,
     * printed or read. A setter does not clear the other value fields, so an earlier value can
     * linger until loadFromCursor resets them.
     */
    private FieldType fieldType;
    private Integer intValue;
    private Long longValue;
    private String stringValue;
    private byte[] blobValue;
    private Double doubleValue;

    public TRConfig() {
    }

    public TRConfig(String fieldName, int value) {
        setFieldName(fieldName);
        setIntValue(value);
    }

    public TRConfig(String fieldName, long value) {
        setFieldName(fieldName);
        setLongValue(value);
    }

    public TRConfig(String fieldName, String value) {
        setFieldName(fieldName);
        setStringValue(value);
    }

    public TRConfig(String fieldName, byte[] value) {
        setFieldName(fieldName);
        setBlobValue(value);
    }

    public TRConfig(String fieldName, double value) {
        setFieldName(fieldName);
        setDoubleValue(value);
    }

    public TRConfig(String fieldName, boolean value) {
        setFieldName(fieldName);
        setBooleanValue(value);
    }

    @Override
    public String toString() {
        // Formatting can throw, for instance when no type was set and valueAsString switches on
        // null, so it falls back to the default Object text.
        try {
            return String.format("field=%s, type=%s, value=%s", getFieldName(), getFieldType(), valueAsString());
        } catch (Exception ex) {
            return super.toString();
        }
    }

    private String valueAsString() {
        switch (this.fieldType) {
            case Integer:
                return String.valueOf(getIntValue());
            case Long:
                return String.valueOf(getLongValue());
            case String:
                return getStringValue();
            case Blob:
                // Binary values are shown as Base64 text so they print as readable characters.
                return Base64Codec.encode(getBlobValue());
            case Double:
                return String.valueOf(getDoubleValue());
            default:
                return "null";
        }
    }

    // ==============================================================
    // Required by DbRecord interface
    // ==============================================================

    @Override
    public final String[] getColumnNames() {
        return new String[]{"id", "type", "val"};
    }

    @Override
    public final String[] getColumnTypes() {
        return new String[]{"TEXT", "INTEGER(4)", "TEXT"};
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        ContentValuesUtil.putObject(values, "id", getFieldName());
        // Stores the enum constant's name, the same text that loadFromCursor later passes to
        // FieldType.valueOf.
        ContentValuesUtil.putObject(values, "type", getFieldType().name());
        // Only the value field that matches the kind goes into val; the other fields are left out
        // of the row.
        switch (this.fieldType) {
            case Integer:
                ContentValuesUtil.putObject(values, "val", getIntValue());
                break;
            case Long:
                ContentValuesUtil.putObject(values, "val", getLongValue());
                break;
            case String:
                ContentValuesUtil.putObject(values, "val", getStringValue());
                break;
            case Blob:
                ContentValuesUtil.putObject(values, "val", getBlobValue());
                break;
            case Double:
                ContentValuesUtil.putObject(values, "val", getDoubleValue());
                break;
        }
        return values;
    }

    @Override
    public final void loadFromCursor(Cursor cursor) {
        setFieldName(cursor.getString(cursor.getColumnIndex("id")));
        // Throws IllegalArgumentException if the stored name is not a FieldType constant.
        setFieldType(FieldType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));

        // Clears every value field first, because each setter below fills only one of them, and a
        // reused instance would otherwise keep values from an earlier row.
        this.intValue = null;
        this.longValue = null;
        this.stringValue = null;
        this.blobValue = null;
        this.doubleValue = null;

        int colIndex = cursor.getColumnIndex("val");
        switch (this.fieldType) {
            case Integer:
                // Numeric kinds are read as text and parsed, matching the TEXT type declared for
                // val; text that does not parse throws NumberFormatException.
                setIntValue(Integer.parseInt(cursor.getString(colIndex)));
                break;
            case Long:
                setLongValue(Long.parseLong(cursor.getString(colIndex)));
                break;
            case String:
                setStringValue(cursor.getString(colIndex));
                break;
            case Blob:
                setBlobValue(cursor.getBlob(colIndex));
                break;
            case Double:
                setDoubleValue(Double.parseDouble(cursor.getString(colIndex)));
                break;
        }
    }

    @Override
    public final String getWhereClause() {
        // Matches rows by field name alone, with the name passed in by getWhereArgs as a bound
        // argument.
        return String.format("%s = ?", "id");
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[]{
                getFieldName()
        };
    }

    @Override
    public final String getTableName() {
        return "tr_config";
    }

    @Override
    public final String getPrimaryKeyColumn() {
        return "id";
    }
}
