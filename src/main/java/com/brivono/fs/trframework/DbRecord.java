/*
 * One table row as metadata and values: its schema, its primary key, a where clause with arguments
 * that select it, and conversion to ContentValues and from a cursor.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of one table of the framework's database: its table, columns, key and values.
 */
interface DbRecord {
    String getTableName();

    String getPrimaryKeyColumn();

    String[] getColumnNames();

    String[] getColumnTypes();

    String getWhereClause();

    String[] getWhereArgs();

    ContentValues toContentValues();

    void loadFromCursor(Cursor cursor);
}
