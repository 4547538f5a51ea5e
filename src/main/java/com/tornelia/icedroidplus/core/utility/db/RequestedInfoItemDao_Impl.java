/*
 * Runs the DAO's two operations on the database passed in. deleteStaleItems reuses one compiled
 * DELETE through SharedSQLiteStatement and binds the cutoff as epoch milliseconds inside a
 * transaction. queryAll reads every row, ordered by due time, into RequestedInfoItem objects. Each
 * method releases its statement and cursor in finally, so they are returned even when the query
 * throws.
 */
package com.tornelia.icedroidplus.core.utility.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room's implementation of RequestedInfoItemDao (written by hand in the form Room generates).
 * Dates are stored as milliseconds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RequestedInfoItemDao_Impl extends RequestedInfoItemDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStaleItems;

  public RequestedInfoItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Compiled once and shared, so every acquire must be paired with a release for the statement
    // to be reused.
    this.__preparedStmtOfDeleteStaleItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM requested_info_items WHERE due_date_time < ?";
      }
    };
  }

  @Override
  public void deleteStaleItems(final Date date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStaleItems.acquire();
    // The comparison is strict less-than: with a cutoff of 1000 ms, an item due at 999 is deleted
    // and one due at 1000 is kept. A null date throws here, before the transaction begins.
    _stmt.bindLong(1, date.getTime());
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStaleItems.release(_stmt);
    }
  }

  @Override
  public List<RequestedInfoItem> queryAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM requested_info_items ORDER BY due_date_time", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDueDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "due_date_time");
      final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
      // The list is sized from the row count, and rows arrive ascending by due time.
      final List<RequestedInfoItem> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Only id is read with a null check, because the other columns are NOT NULL in the schema.
        final Long _id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _result.add(new RequestedInfoItem(_id,
            _cursor.getString(_cursorIndexOfType),
            _cursor.getString(_cursorIndexOfDescription),
            new Date(_cursor.getLong(_cursorIndexOfDueDateTime)),
            new Date(_cursor.getLong(_cursorIndexOfCreatedDateTime))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
