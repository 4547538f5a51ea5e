/*
 * Produces SQLite schema strings by plain concatenation: table and index create and drop, column
 * add, table rename and row copy, plus a table definition read from a DbRecord's column names and
 * types. The rebuild helper chains these into a rename-create-copy-drop sequence, appended to a
 * caller's list to be executed in order. Names and types are inserted unquoted, so they must
 * already be valid SQL identifiers and type text.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the schema statements of the framework's database.
 */
final class SqlUtil {

    /**
     * Example: table t, columns {id: INTEGER, name: TEXT} and key id yield CREATE TABLE IF NOT
     * EXISTS t (id INTEGER PRIMARY KEY, name TEXT); a null or unmatched key adds no PRIMARY KEY.
     */
    static String createTableSql(final String table, final Map<String, String> columns, final String primaryKey) {
        final StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        boolean first = true;
        for (final Map.Entry<String, String> column : columns.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(column.getKey()).append(' ').append(column.getValue());
            if (column.getKey().equals(primaryKey)) {
                sb.append(" PRIMARY KEY");
            }
        }
        return sb.append(");").toString();
    }

    static Map<String, String> columnsOf(final DbRecord record) {
        // LinkedHashMap keeps the record's column order in the statement. A repeated name keeps
        // its first position but takes the last type. The types array must be at least as long as
        // the names array.
        final Map<String, String> columns = new LinkedHashMap<>();
        final String[] names = record.getColumnNames();
        final String[] types = record.getColumnTypes();
        for (int i = 0; i < names.length; i++) {
            columns.put(names[i], types[i]);
        }
        return columns;
    }

    static String createTableFor(final DbRecord record) {
        final String pk = record.getPrimaryKeyColumn();
        final Map<String, String> columns = columnsOf(record);
        // A key column whose type already says PRIMARY KEY keeps its type as it is.
        final String type = pk == null ? null : columns.get(pk);
        // Locale.US makes the upper-casing independent of the device language. For example,
        // INTEGER primary key autoincrement matches, so pk goes on as null and no second PRIMARY
        // KEY is appended.
        final boolean keyInType = type != null && type.toUpperCase(Locale.US).contains("PRIMARY KEY");
        return createTableSql(record.getTableName(), columns, keyInType ? null : pk);
    }

    static String dropTableSql(final String table) {
        return "DROP TABLE IF EXISTS " + table + ";";
    }

    static String addColumnSql(final String table, final String column, final String type) {
        return "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
    }

    static String renameTable(final String from, final String to) {
        return "ALTER TABLE " + from + " RENAME TO " + to + ";";
    }

    static String copyColumns(final String from, final String to, final String[] columns) {
        final String list = String.join(", ", columns);
        return "INSERT INTO " + to + " (" + list + ") SELECT " + list + " FROM " + from + ";";
    }

    static String createIndexSql(final String table, final String index, final String column) {
        return "CREATE INDEX IF NOT EXISTS " + index + " ON " + table + " (" + column + ");";
    }

    static String dropIndexSql(final String index) {
        return "DROP INDEX IF EXISTS " + index + ";";
    }

    /**
     * Rebuilds the record's table to its current columns, keeping the rows: rename, create, copy,
     * drop.
     */
    static void addRebuildTableSql(final ArrayList<String> sql, final DbRecord record) {
        final String table = record.getTableName();
        final String old = table + "_old";
        // Renaming first frees the name, since the CREATE TABLE IF NOT EXISTS that follows would
        // otherwise do nothing. The copy selects the record's current columns from the old table,
        // so each of them must exist there. No table with the _old suffix may exist yet.
        sql.add(renameTable(table, old));
        sql.add(createTableFor(record));
        sql.add(copyColumns(old, table, record.getColumnNames()));
        sql.add(dropTableSql(old));
    }
}
