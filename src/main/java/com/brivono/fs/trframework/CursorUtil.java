/*
 * Reads a cursor column by name as a boxed type. A missing column and an SQL NULL both become
 * null, so callers need only one check.
 */
package com.brivono.fs.trframework;

import android.database.Cursor;

/**
 * Typed reads of a named column; null for an SQL NULL or a missing column.
 */
final class CursorUtil {
    private static int index(final Cursor c, final String column) {
        final int i = c.getColumnIndex(column);
        // -1 stands both for a missing column and for a NULL value in the current row.
        return i >= 0 && !c.isNull(i) ? i : -1;
    }

    static Long getLong(final Cursor c, final String column) {
        final int i = index(c, column);
        return i < 0 ? null : c.getLong(i);
    }

    static Integer getInteger(final Cursor c, final String column) {
        final int i = index(c, column);
        return i < 0 ? null : c.getInt(i);
    }

    static Double getDouble(final Cursor c, final String column) {
        final int i = index(c, column);
        return i < 0 ? null : c.getDouble(i);
    }

    static Byte getByte(final Cursor c, final String column) {
        final int i = index(c, column);
        // Only the low 8 bits are kept, so a stored 300 reads as 44.
        return i < 0 ? null : (byte) c.getInt(i);
    }

    static Boolean getBoolean(final Cursor c, final String column) {
        final int i = index(c, column);
        // Any non-zero integer counts as true.
        return i < 0 ? null : c.getInt(i) != 0;
    }

    static String getString(final Cursor c, final String column) {
        final int i = index(c, column);
        return i < 0 ? null : c.getString(i);
    }

    static byte[] getBlob(final Cursor c, final String column) {
        final int i = index(c, column);
        return i < 0 ? null : c.getBlob(i);
    }
}
