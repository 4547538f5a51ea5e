/*
 * Implements the blacklist DAO over the database it is given. Writes go through an insertion
 * adapter and a shared DELETE statement, and each write runs in its own transaction. Reads bind
 * the reservation id to a pooled query and map at most one cursor row back to an entity. Dates
 * cross the boundary as text through a single Converters instance, so insert and
 * findByReservationId rely on the two conversions matching each other.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO implementation for the `DormakabaBlacklistDateEntity` table: reservation id (primary
 * key) and the blacklist date as text (through {@link Converters}).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DormakabaBlacklistKeyDao_Impl implements DormakabaBlacklistKeyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DormakabaBlacklistDateEntity> __insertionAdapterOfEntity;

  private final Converters __converters = new Converters();

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public DormakabaBlacklistKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntity = new EntityInsertionAdapter<DormakabaBlacklistDateEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an entity whose reservationId already exists overwrites that
        // row's date, so each reservation holds at most one date.
        return "INSERT OR REPLACE INTO `DormakabaBlacklistDateEntity` (`reservationId`,`dormakabaKeyDate`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DormakabaBlacklistDateEntity value) {
        // Parameter positions follow the column order of the INSERT: 1 is the reservation id, and
        // 2 is the date after conversion to text.
        stmt.bindString(1, value.getReservationId());
        stmt.bindString(2, __converters.localDateTimeString(value.getDormakabaKeyDate()));
      }
    };
    // A single DELETE statement reused across clear() calls; acquire and release hand it out and
    // take it back.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DormakabaBlacklistDateEntity";
      }
    };
  }

  @Override
  public void insert(final DormakabaBlacklistDateEntity entity) {
    // Rejects a call made inside a suspending transaction before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      // Ending without setTransactionSuccessful rolls back, so a failed insert leaves the table
      // unchanged.
      __db.endTransaction();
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
      // Released after the transaction ends, even when the delete throws, so the shared statement
      // is free for the next caller.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public DormakabaBlacklistDateEntity findByReservationId(final String reservationId) {
    final String _sql = "SELECT * FROM DormakabaBlacklistDateEntity WHERE reservationId = ? LIMIT 1";
    // Takes a pooled query with one bind slot. The release() in the finally block returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, reservationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name and the lookup throws when a column is missing, so a changed
      // schema fails here instead of reading the wrong column.
      final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservationId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dormakabaKeyDate");
      // The primary key and LIMIT 1 allow at most one row. An empty cursor returns null rather
      // than throwing.
      if (_cursor.moveToFirst()) {
        return new DormakabaBlacklistDateEntity(_cursor.getString(_cursorIndexOfReservationId),
            __converters.stringToLocalDateTime(_cursor.getString(_cursorIndexOfDate)));
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
