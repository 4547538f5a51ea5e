/*
 * Holds one process-wide database subclass in a static field. buildError creates it from a Class
 * through its no-argument constructor and opens it through a SQLCipher helper with the stored key.
 * The helper's create hook first makes one table per entity and then defers to the subclass, while
 * upgrade and open go straight to the subclass. Every query helper calls openDatabase for its
 * handle, then catches and logs any exception. It answers with a default, an empty or partial
 * list, 0 or -1, so callers see failures only through those values.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The encrypted database of the framework: one shared instance, opened with the key derived from
 * the user's password, and generic reads and writes of {@link DbRecord} rows.
 */
abstract class TRDatabaseBase {
    /**
     * Set only after the database opened successfully, and cleared when buildDefaultError closes
     * an instance of the requested type.
     */
    static TRDatabaseBase instance;

    private Context context;
    private String key;
    private SQLiteOpenHelper helper;

    /**
     * Called from the helper's create hook only after createEntityTables has run on the same
     * handle.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Receives the helper's upgrade call unchanged; no entity tables are made for it here, so
     * schema changes are the subclass's to issue, for instance through SqlUtil.addRebuildTableSql.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void onOpen(SQLiteDatabase db);

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract Vector<DbRecord> getEntities();

    /**
     * Opens the shared database of the given class with the given key, replacing any open one.
     * Returns null on success, else the error.
     */
    static synchronized TRError buildError(final Context context, final Class<? extends TRDatabaseBase> type, final String key) {
        // Closes an open instance of the same type first, so its handle is released before the new
        // helper opens.
        buildDefaultError(context, type);
        try {
            final TRDatabaseBase db = type.newInstance();
            // The application context, when present, keeps the shared instance from holding a
            // shorter-lived context such as an activity.
            db.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            db.key = key;
            // SQLCipher's native libraries must be loaded before the helper opens any database.
            SQLiteDatabase.loadLibs(db.context);
            db.helper = new SQLiteOpenHelper(db.context, db.getDatabaseName(), null, db.getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase sqLiteDatabase) {
                    db.createEntityTables(sqLiteDatabase);
                    db.onCreate(sqLiteDatabase);
                }

                @Override
                public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
                    db.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
                }

                @Override
                public void onOpen(SQLiteDatabase sqLiteDatabase) {
                    db.onOpen(sqLiteDatabase);
                }
            };
            // Opening now makes a wrong key or an unreadable file fail here, inside the catch.
            // instance is assigned only after the open succeeds.
            db.openDatabase();
            instance = db;
            return null;
        } catch (Exception e) {
            TrLogger.logInfoError(TRDatabaseBase.class, "open", e);
            return TRError.undefinedWithMessage("Unable to open database: " + e.getMessage());
        }
    }

    /**
     * Closes the shared database. Returns null: closing cannot fail.
     */
    static synchronized TRError buildDefaultError(final Context context, final Class<? extends TRDatabaseBase> type) {
        // An instance of another type is left open and in place.
        if (instance != null && type.isInstance(instance)) {
            instance.helper.close();
            instance = null;
        }
        return null;
    }

    /** A new database gets the table of each entity of its version; onCreate adds the rest. */
    private void createEntityTables(final SQLiteDatabase db) {
        // One transaction: if any CREATE throws, endTransaction runs without the success mark and
        // none of the tables are kept.
        db.beginTransaction();
        try {
            for (final DbRecord entity : getEntities()) {
                final String sql = SqlUtil.createTableFor(entity);
                logSql(sql);
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    final Context getContext() {
        return context;
    }

    final SQLiteDatabase openDatabase() {
        // Every helper below asks for the handle through here, passing the key each time.
        return helper.getWritableDatabase(key);
    }

    final void endTransaction(final SQLiteDatabase db) {
        // Tolerates a null handle or one already outside a transaction, so finally blocks can call
        // it whatever happened in their try.
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }

    final void logSql(final String sql) {
        TrLogger.logDebug(getClass(), "execSql", sql);
    }

    final void logException(final String method, final Exception e) {
        TrLogger.logInfoError(getClass(), method, e);
    }

    final void logTableContents(final String table, final String method) {
        TrLogger.logDebug(getClass(), method, table + ": " + countRows(table, null) + " rows");
    }

    /** The LIMIT clause of a page of rows: offset, then count. */
    static String timeRangeLimit(final long offset, final long count) {
        return offset + "," + count;
    }

    final void execSql(final String sql) {
        execSqlWithArgs(sql, null);
    }

    final void execSqlWithArgs(final String sql, final String[] args) {
        try {
            logSql(sql);
            // Errors are only logged, so the caller cannot tell that a statement failed.
            if (args == null) {
                openDatabase().execSQL(sql);
            } else {
                openDatabase().execSQL(sql, args);
            }
        } catch (Exception e) {
            logException("execSql", e);
        }
    }

    private Cursor rawQuery(final String sql, final String[] args) {
        logSql(sql);
        return openDatabase().rawQuery(sql, args);
    }

    final int queryInt(final String sql, final int defaultValue) {
        try (Cursor c = rawQuery(sql, null)) {
            // The default also covers no rows and a NULL first column. Only column 0 of the first
            // row is read; queryString and queryBytes follow the same rule.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : defaultValue;
        } catch (Exception e) {
            logException("queryInt", e);
            return defaultValue;
        }
    }

    final String queryString(final String sql, final String[] args, final String defaultValue) {
        try (Cursor c = rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : defaultValue;
        } catch (Exception e) {
            logException("queryString", e);
            return defaultValue;
        }
    }

    final byte[] queryBytes(final String sql, final byte[] defaultValue) {
        try (Cursor c = rawQuery(sql, null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getBlob(0) : defaultValue;
        } catch (Exception e) {
            logException("queryBytes", e);
            return defaultValue;
        }
    }

    final ArrayList<Long> queryLongList(final String sql, final String[] args) {
        final ArrayList<Long> list = new ArrayList<>();
        try (Cursor c = rawQuery(sql, args)) {
            // Reads column 0 of every row. An exception part way through keeps the values read
            // before it.
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        } catch (Exception e) {
            logException("queryLongList", e);
        }
        return list;
    }

    final int countRows(final String table, final String where) {
        return countRows(table, where, null);
    }

    final int countRows(final String table, final String where, final String[] args) {
        // where is appended after WHERE as given; for example, status = ? with args {1} counts
        // matching rows. An error returns 0, just as an empty table does.
        final String sql = "SELECT COUNT(*) FROM " + table + (where != null ? " WHERE " + where : "");
        try (Cursor c = rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            logException("countRows", e);
            return 0;
        }
    }

    final int deleteRows(final String table, final String where, final String[] args) {
        try {
            return openDatabase().delete(table, where, args);
        } catch (Exception e) {
            logException("deleteRows", e);
            return 0;
        }
    }

    final void clearTable(final String table) {
        deleteRows(table, null, null);
    }

    final <T extends DbRecord> ArrayList<T> queryRecords(final Class<T> type, final String where, final String[] args,
                                                         final String orderBy, final String limit) {
        final ArrayList<T> list = new ArrayList<>();
        try {
            // A throwaway instance only supplies the table name, so T needs an accessible
            // no-argument constructor.
            final String table = type.newInstance().getTableName();
            try (Cursor c = openDatabase().query(table, null, where, args, null, null, orderBy, limit)) {
                while (c.moveToNext()) {
                    // Each row gets a fresh instance filled by loadFromCursor. On an exception,
                    // the rows loaded so far are still returned.
                    final T record = type.newInstance();
                    record.loadFromCursor(c);
                    list.add(record);
                }
            }
        } catch (Exception e) {
            logException("queryRecords", e);
        }
        return list;
    }

    final <T extends DbRecord> T queryRecord(final Class<T> type, final String where, final String[] args, final String orderBy) {
        // Limit 1 fetches only the first row in the given order; no match gives null.
        final ArrayList<T> list = queryRecords(type, where, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    final <T extends DbRecord> long insertRecord(final Class<T> type, final T record) {
        try {
            return openDatabase().insert(record.getTableName(), null, record.toContentValues());
        } catch (Exception e) {
            logException("insertRecord", e);
            return -1;
        }
    }

    final <T extends DbRecord> void insertRecords(final Class<T> type, final ArrayList<T> records) {
        final SQLiteDatabase db = openDatabase();
        try {
            // All rows go in one transaction. An exception on any row skips
            // setTransactionSuccessful, so none of them are kept.
            db.beginTransaction();
            for (final T record : records) {
                db.insert(record.getTableName(), null, record.toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            logException("insertRecords", e);
        } finally {
            endTransaction(db);
        }
    }

    /** Inserts the row, or replaces the row with the same key. */
    final <T extends DbRecord> long replaceRecord(final Class<T> type, final T record) {
        try {
            final ContentValues values = record.toContentValues();
            // replace inserts the row or, when it clashes with an existing key, deletes that row
            // and inserts this one. It returns the row id, or -1 on an exception.
            return openDatabase().replace(record.getTableName(), null, values);
        } catch (Exception e) {
            logException("replaceRecord", e);
            return -1;
        }
    }

    final <T extends DbRecord> long saveRecord(final Class<T> type, final T record) {
        // Saving is always a replace, so saving twice leaves one row per key.
        return replaceRecord(type, record);
    }
}
