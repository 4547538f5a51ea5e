/*
 * Implements KeyDao on Room. Writes go through one reusable insert adapter and two shared delete
 * statements, all built in the constructor, and each write runs in its own transaction. Reads bind
 * the id into a pooled query and map the cursor by hand. Every method except
 * hasEntityForReservationId runs on the calling thread; that one waits until its Single is
 * subscribed.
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

import io.reactivex.Single;

/**
 * Room DAO implementation for the `keys` table: reservation id (primary key) and key id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KeyDao_Impl implements KeyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyEntity> __insertionAdapterOfKeyEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByReservationId;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public KeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE keeps one row per reservation_id: inserting an existing id overwrites its
    // key_id.
    this.__insertionAdapterOfKeyEntity = new EntityInsertionAdapter<KeyEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `keys` (`reservation_id`,`key_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyEntity value) {
        stmt.bindString(1, value.getReservationId());
        stmt.bindString(2, value.getKeyId());
      }
    };
    this.__preparedStmtOfDeleteByReservationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM keys WHERE reservation_id = ?";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM keys";
      }
    };
  }

  @Override
  public void insertAll(final KeyEntity... keys) {
    // Room's check that this blocking call is not made inside a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All keys go in one transaction, so a failure part way through leaves none of them written.
      __insertionAdapterOfKeyEntity.insert(keys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByReservationId(final String reservationId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired once per call and released in finally, so the next call can
    // reuse it even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByReservationId.acquire();
    _stmt.bindString(1, reservationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByReservationId.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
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
  public KeyEntity findByReservationId(final String reservationId) {
    final String _sql = "SELECT * FROM keys WHERE reservation_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, reservationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name and throw if a column is missing from the result.
      final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservation_id");
      final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "key_id");
      // Only the first row is read; a reservation with no key gives null, not an exception.
      if (_cursor.moveToFirst()) {
        return new KeyEntity(_cursor.getString(_cursorIndexOfReservationId), _cursor.getString(_cursorIndexOfKeyId));
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<Boolean> hasEntityForReservationId(final String reservationId) {
    final String _sql = "SELECT COUNT(*) > 0 FROM keys WHERE reservation_id = ?";
    // The query runs only when the Single is subscribed, on the subscriber's thread, and runs
    // again for each subscription.
    return Single.fromCallable(() -> {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      _statement.bindString(1, reservationId);
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // COUNT(*) > 0 yields 1 or 0, so any non-zero value means a key row exists.
        return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
      } finally {
        _cursor.close();
        _statement.release();
      }
    });
  }
}
