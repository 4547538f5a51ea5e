/*
 * Gives Room the concrete database. createOpenHelper wires a version-1 RoomOpenHelper delegate
 * that creates, drops and validates the single requested_info_items table, then hands that
 * callback to the configured open-helper factory. onOpen stores the opened database and starts the
 * invalidation tracker, which createInvalidationTracker points at the same table so observers hear
 * of writes. clearAllTables empties the table off the main thread, and the DAO is built on first
 * request and reused after that.
 */
package com.tornelia.icedroidplus.core.utility.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of ReceiptDatabase (written by hand in the form Room generates).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiptDatabase_Impl extends ReceiptDatabase {
  // Written to room_master_table when tables are created and compared by RoomOpenHelper on each
  // open. It is passed twice below, as both the identity hash and the legacy hash.
  private static final String IDENTITY_HASH = "5b1f0c2e9a7d4e3b8c6a1d2f3e4b5c6d";

  private volatile RequestedInfoItemDao _requestedInfoItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version that this delegate creates and validates.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and NOT NULL flags here must match the TableInfo built in
        // onValidateSchema, or validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `requested_info_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT NOT NULL, `description` TEXT NOT NULL, `due_date_time` INTEGER NOT NULL, `created_date_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `requested_info_items`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the builder. DatabaseClient registers none, so
        // the list may be empty or null.
        if (mCallbacks != null) {
          for (Callback callback : mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and change tracking started before any registered callback
        // runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (Callback callback : mCallbacks) {
            callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected table: id is nullable at primary-key position 1, the other columns are NOT
        // NULL with no defaults, and there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<>(5);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("due_date_time", new TableInfo.Column("due_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("requested_info_items", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "requested_info_items");
        // On a mismatch the result is false, with both the expected and found shapes in the
        // message, and Room refuses to open the database.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "requested_info_items(RequestedInfoItem).\n Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Names the one table whose writes notify observers; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "requested_info_items");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `requested_info_items`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after endTransaction, so the write-ahead log checkpoint happens even when
      // the delete failed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so this step is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RequestedInfoItemDao requestedInfoItemDao() {
    // The volatile read lets calls after the first skip the lock, and the recheck inside
    // synchronized stops two threads from each building a DAO.
    if (_requestedInfoItemDao != null) {
      return _requestedInfoItemDao;
    }
    synchronized (this) {
      if (_requestedInfoItemDao == null) {
        _requestedInfoItemDao = new RequestedInfoItemDao_Impl(this);
      }
      return _requestedInfoItemDao;
    }
  }
}
