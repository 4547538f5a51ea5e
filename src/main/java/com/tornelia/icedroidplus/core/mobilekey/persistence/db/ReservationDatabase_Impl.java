/*
 * Builds and opens the SQLite file behind ReservationDatabase. On create, the open helper builds
 * all three tables from one shared table list and records the identity hash. On open, it checks
 * that each table exists and attaches the invalidation tracker to the opened database. The same
 * list drives creating, dropping, validating and clearing, so a new table needs one entry there
 * plus its name in the tracker. Each DAO is built on first use, at most once per database
 * instance, and then shared.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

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
 * Room's implementation of ReservationDatabase (written by hand in the form Room generates). The
 * `reservations` columns are those ReservationDao_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDatabase_Impl extends ReservationDatabase {
  // Written into room_master_table on create and given to the open helper as both expected hashes;
  // a file whose stored hash differs fails Room's identity check on open.
  private static final String IDENTITY_HASH = "7c2d4e6f8a0b1c3d5e7f9a1b3c5d7e9f";

  // Each entry is {table name, CREATE statement}. Index 0 is used to drop, clear and validate;
  // index 1 only to create.
  private static final String[][] TABLES = {
      {"reservations", "CREATE TABLE IF NOT EXISTS `reservations` (`id` TEXT NOT NULL, `external_id` TEXT, `is_assa_abloy_lock` INTEGER NOT NULL, `check_in_time` INTEGER NOT NULL, `can_check_in` INTEGER NOT NULL, `check_out_time` INTEGER NOT NULL, `can_check_out` INTEGER NOT NULL, `room_number` TEXT NOT NULL, `room_description` TEXT, `is_lock_present` INTEGER NOT NULL, `state` TEXT NOT NULL, `guest_first_name` TEXT NOT NULL, `guest_last_name` TEXT NOT NULL, `guest_email` TEXT, `hotel_id` TEXT NOT NULL, `hotel_name` TEXT NOT NULL, `hotel_city` TEXT NOT NULL, `hotel_tos_url` TEXT, `hotel_phone` TEXT, `hotel_postal_code` TEXT, `hotel_province` TEXT, `hotel_address1` TEXT, `hotel_address2` TEXT, `hotel_country` TEXT, `hotel_timezone` TEXT, `hotel_check_in_time` TEXT, `hotel_expedited_check_in` INTEGER NOT NULL, `credit_card_requirement` TEXT NOT NULL, `id_verification` TEXT NOT NULL, `id_verified` INTEGER NOT NULL, PRIMARY KEY(`id`))"},
      {"ReservationMetaEntity", "CREATE TABLE IF NOT EXISTS `ReservationMetaEntity` (`reservationId` TEXT NOT NULL, `expeditedCheckInAttempted` INTEGER NOT NULL DEFAULT 0, `cardToken` TEXT, `cardType` TEXT, `first6Digits` TEXT, `last4Digits` TEXT, `expirationMonth` INTEGER, `expirationYear` INTEGER, `id_document_location` TEXT, `id_document_mediaType` TEXT, `selfie_location` TEXT, `selfie_mediaType` TEXT, PRIMARY KEY(`reservationId`))"},
      {"reservation_notifications", "CREATE TABLE IF NOT EXISTS `reservation_notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `affiliateId` TEXT NOT NULL, `reservationId` TEXT NOT NULL, `keyId` TEXT, `notificationId` INTEGER NOT NULL)"}
  };

  // volatile lets the getters below return an already built DAO without taking the lock.
  private volatile ReservationDao _reservationDao;

  private volatile ReservationMetaDao _reservationMetaDao;

  private volatile ReservationNotificationDao _reservationNotificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) passes schema version 1, the same as version = 1 in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        for (String[] table : TABLES) {
          _db.execSQL(table[1]);
        }
        // Room's open helper reads the identity hash back from this fixed row; INSERT OR REPLACE
        // keeps only one row there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three data tables; room_master_table is left in place.
        for (String[] table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          for (Callback callback : mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before any callback runs, so both work on
        // this opened database.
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
        // A table passes when TableInfo finds any columns for it. An absent table reads as zero
        // columns and fails with "<name> is missing".
        for (String[] table : TABLES) {
          final TableInfo _existing = TableInfo.read(_db, table[0]);
          if (_existing.columns.isEmpty()) {
            return new RoomOpenHelper.ValidationResult(false, table[0] + " is missing");
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name and the open-helper factory both come from the builder's configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Writes to these tables notify observers; the names are the same as those in TABLES.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reservations", "ReservationMetaEntity", "reservation_notifications");
  }

  @Override
  public void clearAllTables() {
    // Rejects the main thread unless the builder allowed main-thread queries, since this deletes
    // every row and may vacuum.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All the deletes share one transaction, so either every table is cleared or none is.
    try {
      super.beginTransaction();
      for (String[] table : TABLES) {
        _db.execSQL("DELETE FROM `" + table[0] + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, even when it failed. VACUUM is
      // skipped while an outer transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ReservationDao reservationDao() {
    // Double-checked locking: once the DAO is set, the fast path skips the lock, and the second
    // check under the lock stops two threads from each building a DAO.
    if (_reservationDao != null) {
      return _reservationDao;
    }
    synchronized (this) {
      if (_reservationDao == null) {
        _reservationDao = new ReservationDao_Impl(this);
      }
      return _reservationDao;
    }
  }

  @Override
  public ReservationMetaDao reservationMetaDao() {
    // Built lazily, at most once, in the same way as reservationDao.
    if (_reservationMetaDao != null) {
      return _reservationMetaDao;
    }
    synchronized (this) {
      if (_reservationMetaDao == null) {
        _reservationMetaDao = new ReservationMetaDao_Impl(this);
      }
      return _reservationMetaDao;
    }
  }

  @Override
  public ReservationNotificationDao reservationNotificationsDao() {
    // Built lazily, at most once, in the same way as reservationDao.
    if (_reservationNotificationDao != null) {
      return _reservationNotificationDao;
    }
    synchronized (this) {
      if (_reservationNotificationDao == null) {
        _reservationNotificationDao = new ReservationNotificationDao_Impl(this);
      }
      return _reservationNotificationDao;
    }
  }
}
