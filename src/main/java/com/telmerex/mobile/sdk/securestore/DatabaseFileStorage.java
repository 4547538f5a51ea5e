/*
 * Keeps blobs in SQLite tables with two columns: k, a text primary key, and v, a blob. The table
 * named at construction holds the files, keyed by the hex string of their FileId. Every call goes
 * through db(), which opens the database on first use, and any runtime failure of SQLite becomes a
 * StoreException. The helper creates no tables itself, so createTable must have made a table
 * before it is read or written; a missing table surfaces as a StoreException. The generic getValue
 * and putValue serve the file methods as well as other settings tables.
 */
package com.telmerex.mobile.sdk.securestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of key/value tables: the files live in the table given at construction, keyed by
 * the hex of their file id; other tables hold the store's settings.
 */
public class DatabaseFileStorage implements FileStorage {
    /**
     * Opens the database lazily; its onCreate and onUpgrade do nothing, so every table comes from
     * createTable.
     */
    private final SQLiteOpenHelper helper;
    private final String table;

    public DatabaseFileStorage(Context context, String database, int version, String table) {
        this.table = table;
        this.helper = new SQLiteOpenHelper(context, database, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public void open(String name, Context context) {
    }

    public boolean hasTable(String name) throws StoreException {
        // sqlite_master has a row only for an existing table, so moveToFirst alone gives the
        // answer.
        try (Cursor c = db().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{name})) {
            return c.moveToFirst();
        } catch (RuntimeException e) {
            throw new StoreException(e);
        }
    }

    public void createTable(String name) throws StoreException {
        try {
            // Double quotes are stripped from the name so it stays one quoted identifier. IF NOT
            // EXISTS makes a repeated call harmless and keeps the rows already there.
            db().execSQL("CREATE TABLE IF NOT EXISTS \"" + name.replace("\"", "") + "\" (k TEXT PRIMARY KEY, v BLOB)");
        } catch (RuntimeException e) {
            throw new StoreException(e);
        }
    }

    public byte[] getValue(String tableName, String key) throws StoreException {
        try (Cursor c = db().query(quote(tableName), new String[]{"v"}, "k=?", new String[]{key}, null, null, null)) {
            // A key with no row is reported as a StoreException naming the key, never as a null
            // result.
            if (!c.moveToFirst())
                throw new StoreException("no value for " + key);
            return c.getBlob(0);
        } catch (RuntimeException e) {
            throw new StoreException(e);
        }
    }

    public void putValue(String tableName, String key, byte[] value) throws StoreException {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        try {
            // CONFLICT_REPLACE makes a write to an existing key overwrite its value, so every
            // write is an upsert.
            db().insertWithOnConflict(quote(tableName), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            throw new StoreException(e);
        }
    }

    @Override
    public List<String> listFiles() throws StoreException {
        List<String> names = new ArrayList<>();
        // There is no ORDER BY, so keys come back in whatever order SQLite yields them; an empty
        // table gives an empty list.
        try (Cursor c = db().query(quote(table), new String[]{"k"}, null, null, null, null, null)) {
            while (c.moveToNext())
                names.add(c.getString(0));
        } catch (RuntimeException e) {
            throw new StoreException(e);
        }
        return names;
    }

    @Override
    public byte[] readFile(FileId fileId) throws StoreException {
        return getValue(table, keyOf(fileId));
    }

    @Override
    public void writeFile(FileId fileId, byte[] data) throws StoreException {
        putValue(table, keyOf(fileId), data);
    }

    @Override
    public void deleteFile(FileId fileId) throws StoreException {
        try {
            // Deleting an id that has no row deletes nothing and throws nothing.
            db().delete(quote(table), "k=?", new String[]{keyOf(fileId)});
        } catch (RuntimeException e) {
            throw new StoreException(e);
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "") + "\"";
    }

    private static String keyOf(FileId fileId) throws StoreException {
        try {
            return fileId.toHexString();
        } catch (FileIdException e) {
            throw new StoreException(e);
        }
    }
}
