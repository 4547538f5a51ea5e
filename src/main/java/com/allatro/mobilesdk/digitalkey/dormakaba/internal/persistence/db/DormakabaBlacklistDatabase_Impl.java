/*
 * Implements the blacklist database. createOpenHelper wires a RoomOpenHelper delegate that creates
 * the single table plus Room's master table carrying IDENTITY_HASH, and on open keeps the
 * connection and starts invalidation tracking. The invalidation tracker watches only that one
 * table. clearAllTables empties the table inside a transaction and then compacts the file.
 * blacklistKeyDao builds one DAO lazily, and all callers share it.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Room database implementation of `dormakabaBlacklistDB` (schema version 1): the
 * `DormakabaBlacklistDateEntity` table. Room.databaseBuilder finds this class by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DormakabaBlacklistDatabase_Impl extends DormakabaBlacklistDatabase {
  // Written into room_master_table when the tables are created, and handed to RoomOpenHelper
  // twice, as current and legacy hash. RoomOpenHelper compares it with the stored value when an
  // existing file is opened.
  private static final String IDENTITY_HASH = "9e2c4a7b1d5f3e8a0c6b2d4f7a1e3c5b";

  // Volatile so that the unlocked first check in blacklistKeyDao sees a DAO that another thread
  // has fully built.
  private volatile DormakabaBlacklistKeyDao _blacklistKeyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 has to match the version in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DormakabaBlacklistDateEntity` (`reservationId` TEXT NOT NULL, `dormakabaKeyDate` TEXT NOT NULL, PRIMARY KEY(`reservationId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row in the master table, however
        // often the tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DormakabaBlacklistDateEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the invalidation tracker is initialized on it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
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
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so the tracker observes only the entity table, where
    // inserts and clears happen.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DormakabaBlacklistDateEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, checkpoint and VACUUM below all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DormakabaBlacklistDateEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended. A full WAL checkpoint moves the deletes into the
      // main file, and VACUUM then shrinks the file, but only when no outer transaction is still
      // open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DormakabaBlacklistKeyDao blacklistKeyDao() {
    // Double-checked locking. The fast path skips the lock once the DAO exists, and the second
    // check under the lock keeps two threads from building two DAOs.
    if (_blacklistKeyDao != null) {
      return _blacklistKeyDao;
    } else {
      synchronized (this) {
        if (_blacklistKeyDao == null) {
          _blacklistKeyDao = new DormakabaBlacklistKeyDao_Impl(this);
        }
        return _blacklistKeyDao;
      }
    }
  }
}
