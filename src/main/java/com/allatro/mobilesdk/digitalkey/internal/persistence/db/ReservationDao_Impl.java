/*
 * Implements ReservationDao on Room. The insert and the two deletes reuse statements built in the
 * constructor, and each runs in a transaction of its own. getReservationById binds the id into a
 * pooled query and maps the single row by hand. All four calls block the calling thread.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType;

/**
 * Room DAO implementation for the SDK's `reservations` table. The lock type is stored as its
 * constant's name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDao_Impl implements ReservationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReservationEntity> __insertionAdapterOfReservationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ReservationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites the row of an existing reservation_id with the new ids and lock
    // type.
    this.__insertionAdapterOfReservationEntity = new EntityInsertionAdapter<ReservationEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `reservations` (`reservation_id`,`external_reservation_id`,`location_id`,`lock_type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationEntity value) {
        stmt.bindString(1, value.getReservationId());
        stmt.bindString(2, value.getExternalReservationId());
        stmt.bindString(3, value.getLocationId());
        // The enum is stored as its constant name, so AllatroLockType.MIWA becomes the text MIWA,
        // which getReservationById turns back into the enum with valueOf.
        stmt.bindString(4, value.getLockType().name());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reservations WHERE reservation_id = ?";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reservations";
      }
    };
  }

  @Override
  public void insertAll(final ReservationEntity... reservations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers all entities: if any insert throws, setTransactionSuccessful is
      // skipped and none of them are kept.
      __insertionAdapterOfReservationEntity.insert(reservations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String reservationId) {
    __db.assertNotSuspendingTransaction();
    // Acquire and release pair up in finally, so the shared statement is returned even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindString(1, reservationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Deletes every reservation row, with no WHERE clause; the keys table is not touched.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public ReservationEntity getReservationById(final String reservationId) {
    final String _sql = "SELECT * FROM reservations WHERE reservation_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, reservationId);
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread, after the check that it is not inside a coroutine
    // transaction.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservation_id");
      final int _cursorIndexOfExternalReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_reservation_id");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfLockType = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_type");
      // LIMIT 1 and moveToFirst mean at most one row is read; no row gives null.
      if (_cursor.moveToFirst()) {
        // valueOf throws IllegalArgumentException if the stored lock_type names no current
        // AllatroLockType constant.
        return new ReservationEntity(
            _cursor.getString(_cursorIndexOfReservationId),
            _cursor.getString(_cursorIndexOfExternalReservationId),
            _cursor.getString(_cursorIndexOfLocationId),
            AllatroLockType.valueOf(_cursor.getString(_cursorIndexOfLockType)));
      }
      return null;
    } finally {
      // The cursor and the pooled query are both released whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
