/*
 * Implements MobileSdkDatabase for Room. createOpenHelper supplies the SQL that creates, drops and
 * opens the schema, and createInvalidationTracker names the two tables watched for changes. The
 * DAO getters build each DAO once, on first use. clearAllTables empties both tables in one
 * transaction and then compacts the file.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Room database implementation of `mobileSdkDB` (schema version 1): the `keys` and `reservations`
 * tables. Room.databaseBuilder finds this class by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MobileSdkDatabase_Impl extends MobileSdkDatabase {
  // Written into room_master_table when the tables are created, and passed to RoomOpenHelper as
  // the expected hash for this schema.
  private static final String IDENTITY_HASH = "4b1d7c0e2f6a9d3b8c5e1a7f0d2b6c49";

  // volatile lets the unsynchronised first check in keyDao() see a fully built DAO that another
  // thread published.
  private volatile KeyDao _keyDao;

  private volatile ReservationDao _reservationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `keys` (`reservation_id` TEXT NOT NULL, `key_id` TEXT NOT NULL, PRIMARY KEY(`reservation_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reservations` (`reservation_id` TEXT NOT NULL, `external_reservation_id` TEXT NOT NULL, `location_id` TEXT NOT NULL, `lock_type` TEXT NOT NULL, PRIMARY KEY(`reservation_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two SDK tables; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `keys`");
        _db.execSQL("DROP TABLE IF EXISTS `reservations`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database on RoomDatabase before the invalidation tracker starts watching
        // it.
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
    // No shadow tables or views exist, so both maps are empty and only keys and reservations are
    // tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "keys", "reservations");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `keys`");
      _db.execSQL("DELETE FROM `reservations`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends: a full WAL checkpoint writes pending changes into the
      // main file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KeyDao keyDao() {
    if (_keyDao != null) {
      return _keyDao;
    } else {
      // Double-checked locking: the lock is taken only while _keyDao is unset, and the second
      // check stops two threads from building two DAOs.
      synchronized (this) {
        if (_keyDao == null) {
          _keyDao = new KeyDao_Impl(this);
        }
        return _keyDao;
      }
    }
  }

  @Override
  public ReservationDao reservationDao() {
    if (_reservationDao != null) {
      return _reservationDao;
    } else {
      synchronized (this) {
        if (_reservationDao == null) {
          _reservationDao = new ReservationDao_Impl(this);
        }
        return _reservationDao;
      }
    }
  }
}
