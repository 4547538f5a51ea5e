/*
 * Represents one debug log row and moves it between the tr_debug_log table, a JSON object and a
 * TRLogEntry. getColumnNames and getColumnTypes are parallel arrays, and toContentValues and
 * loadFromCursor use the same column names in the same order. Severity is stored as the Level
 * integer code and turned back into a Level with intToLevel. Fields are boxed, so values can be
 * left unset, but toContentValues and toLogEntry dereference severity, so it must be set before
 * either is called.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A single entry in the local debug log.
 */
class TRDebugLogV1 implements DbEntity, DbRecord {

    /**
     * Key of the row; the column is declared INTEGER PRIMARY KEY AUTOINCREMENT, and getWhereArgs
     * matches rows by this value in text form.
     */
    private Long id;

    /**
     * Holds milliseconds since the epoch, since toString builds a java.util.Date from it; toJson
     * passes it to DateUtil.formatIsoUtc.
     */
    private Long timestamp;

    private Level severity;

    private String app;

    private String category;

    private String action;

    private String logMessage;

    private Long keySerial;

    private Long deviceSerial;

    private String otherContext;

    private String machineName;

    private Long actionDuration;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Level getSeverity() {
        return severity;
    }

    public void setSeverity(Level severity) {
        this.severity = severity;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public Long getKeySerial() {
        return keySerial;
    }

    public void setKeySerial(Long keySerial) {
        this.keySerial = keySerial;
    }

    public Long getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(Long deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getOtherContext() {
        return otherContext;
    }

    public void setOtherContext(String otherContext) {
        this.otherContext = otherContext;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public Long getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(Long actionDuration) {
        this.actionDuration = actionDuration;
    }

    public TRDebugLogV1()
    { // Empty
    }

    @Override
    public String toString() {
        try {
            // new Date(timestamp) unboxes the timestamp and toSeverityCode switches on severity,
            // so a null in either throws, and the catch falls back to Object.toString. Otherwise
            // the line reads local time, severity code, category/action and then the message, so
            // an Error entry shows E/category:action.
            return String.format(Locale.US, "%s, %s/%s:%s, %s",
                    DateUtil.formatDate(new Date(timestamp), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault()),
                    toSeverityCode(severity),
                    this.category,
                    this.action,
                    this.logMessage);
        } catch (Exception ex) {
            return super.toString();
        }
    }

    /**
     * Gives one-letter codes except for All, which is spelled out; every current Level has a case,
     * so none of these five constants reaches the numeric default.
     */
    public static final String toSeverityCode(Level severity) {
        switch (severity) {
            case All:
                return "All";
            case Error:
                return "E";
            case Warning:
                return "W";
            case Info:
                return "I";
            case Debug:
                return "D";
            default:
                return String.valueOf(severity.intVal());
        }
    }

    @Override
    public String[] getColumnNames() {
        // Each name pairs with the SQL type at the same index in getColumnTypes, so the two arrays
        // must keep the same order and length of twelve.
        return new String[]{
                "id",
                "timestamp",
                "severity",
                "app",
                "category",
                "action",
                "log_message",
                "key_serial",
                "device_serial",
                "other_context",
                "machine_name",
                "action_duration"
        };
    }

    @Override
    public String[] getColumnTypes() {
        return new String[]{
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER(8)",
                "INTEGER(4)",
                "TEXT",
                "TEXT",
                "TEXT",
                "TEXT",
                "INTEGER(8)",
                "INTEGER(8)",
                "TEXT",
                "TEXT",
                "INTEGER(8)"
        };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        ContentValuesUtil.putObject(values, "id", getId());
        ContentValuesUtil.putObject(values, "timestamp", getTimestamp());
        // Stores the integer code rather than the enum, so Error is written as 1 and read back by
        // Level.intToLevel; severity must not be null here.
        ContentValuesUtil.putObject(values, "severity", getSeverity().intVal());
        ContentValuesUtil.putObject(values, "app", getApp());
        ContentValuesUtil.putObject(values, "category", getCategory());
        ContentValuesUtil.putObject(values, "action", getAction());
        ContentValuesUtil.putObject(values, "log_message", getLogMessage());
        ContentValuesUtil.putObject(values, "key_serial", getKeySerial());
        ContentValuesUtil.putObject(values, "device_serial", getDeviceSerial());
        ContentValuesUtil.putObject(values, "other_context", getOtherContext());
        ContentValuesUtil.putObject(values, "machine_name", getMachineName());
        ContentValuesUtil.putObject(values, "action_duration", getActionDuration());
        return values;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        // Codes outside 0 to 4 come back as Debug, so a stored 7 reloads as Debug and prints as D
        // in toString.
        setSeverity(Level.intToLevel(cursor.getInt(cursor.getColumnIndex("severity"))));
        setApp(cursor.getString(cursor.getColumnIndex("app")));
        setCategory(cursor.getString(cursor.getColumnIndex("category")));
        setAction(cursor.getString(cursor.getColumnIndex("action")));
        setLogMessage(cursor.getString(cursor.getColumnIndex("log_message")));
        // The serial and duration columns are read with getLong, which returns a primitive, so
        // these boxed fields always receive a value rather than staying null.
        setKeySerial(cursor.getLong(cursor.getColumnIndex("key_serial")));
        setDeviceSerial(cursor.getLong(cursor.getColumnIndex("device_serial")));
        setOtherContext(cursor.getString(cursor.getColumnIndex("other_context")));
        setMachineName(cursor.getString(cursor.getColumnIndex("machine_name")));
        setActionDuration(cursor.getLong(cursor.getColumnIndex("action_duration")));
    }

    @Override
    public final String getWhereClause() {
        // Targets a single row by its id, with getWhereArgs giving the value as text.
        return String.format("%s = ?", "id");
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[]{
                String.valueOf(getId())
        };
    }

    @Override
    public final String getTableName() {
        return "tr_debug_log";
    }

    @Override
    public final String getPrimaryKeyColumn() {
        return null;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSON keys use their own capitalized names instead of the column names, and the date is
        // written as ISO text in UTC instead of the raw millisecond count.
        JsonUtil.put(json, "EntryDate", DateUtil.formatIsoUtc(getTimestamp()));
        JsonUtil.put(json, "Severity", getSeverity());
        JsonUtil.put(json, "App", getApp());
        JsonUtil.put(json, "Category", getCategory());
        JsonUtil.put(json, "Action", getAction());
        JsonUtil.put(json, "LogMessage", getLogMessage());
        JsonUtil.put(json, "KeySerialNumber", getKeySerial());
        JsonUtil.put(json, "DeviceSerialNumber", getDeviceSerial());
        JsonUtil.put(json, "OtherContext", getOtherContext());
        JsonUtil.put(json, "MachineName", getMachineName());
        JsonUtil.put(json, "ActionDuration", getActionDuration());
        return json;
    }

    /**
     * Copies each field into a TRLogEntry, widening the severity code to long and keeping the
     * toString text as the formatted line, which is the Object fallback when formatting failed.
     */
    public final TRLogEntry toLogEntry() {
        TRLogEntry entry = new TRLogEntry();
        entry.timestamp = this.timestamp;
        entry.severity = (long) this.severity.intVal();
        entry.app = this.app;
        entry.category = this.category;
        entry.action = this.action;
        entry.logMessage = this.logMessage;
        entry.keySerialNumber = this.keySerial;
        entry.deviceSerialNumber = this.deviceSerial;
        entry.otherContext = this.otherContext;
        entry.machineName = this.machineName;
        entry.actionDuration = this.actionDuration;
        entry.formattedLogLine = this.toString();
        return entry;
    }

    /**
     * The severity value for a debug log item.
     */
    public enum Level {
        /**
         * These codes are what the severity column holds; intToLevel must map each one back to the
         * same constant so stored rows reload unchanged.
         */
        All(0),

        Error(1),

        Warning(2),

        Info(3),

        Debug(4);

        private int code;
        Level(int code)
        {
            this.code = code;
        }
        /**
         * Returns the stored code, which is used for the database column and for the severity of a
         * TRLogEntry.
         */
        public final int intVal()
        {
            return this.code;
        }

        /**
         * Maps a stored severity code to a level; unknown codes map to Debug.
         */
        public static Level intToLevel(int i) {
            switch (i) {
                case 0:
                    return All;
                case 1:
                    return Error;
                case 2:
                    return Warning;
                case 3:
                    return Info;
                case 4:
                    return Debug;
                default:
                    return Debug;
            }
        }}
}
