/*
 * Stores the notification ids used for reservation pushes and reports the largest one. Rows are
 * only ever added, never replaced, and are removed either per reservation or all at once. As in
 * the other DAOs, each operation runs only when subscribed, and each write runs in a transaction.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Room DAO implementation for the `reservation_notifications` table (written by hand in the form
 * Room generates from the DAO's queries).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationNotificationDao_Impl extends ReservationNotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReservationNotificationEntity> __insertionAdapterOfReservationNotificationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReservationNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservationNotificationEntity = new EntityInsertionAdapter<ReservationNotificationEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT: an insert whose id already exists fails and errors the Completable
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `reservation_notifications` (`id`,`affiliateId`,`reservationId`,`keyId`,`notificationId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationNotificationEntity value) {
        // A null id binds NULL, so AUTOINCREMENT assigns the next id; an id that is set is stored
        // as given.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindString(2, value.getAffiliateId());
        stmt.bindString(3, value.getReservationId());
        // keyId is optional and is stored as NULL when absent.
        if (value.getKeyId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKeyId());
        }
        stmt.bindLong(5, value.getNotificationId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reservation_notifications WHERE reservationId = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM reservation_notifications";
      }
    };
  }

  @Override
  public Single<Integer> getMaxNotificationId() {
    // MAX over an empty table still returns one row, whose value is NULL. Example: with
    // notificationId 3 and 7 stored, the Single emits 7; with no rows, it fails.
    final String _sql = "SELECT MAX(notificationId) AS maxResult FROM reservation_notifications";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // A missing row and a NULL maximum are treated alike and end in the exception below.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          if (_result == null) {
            // RxRoom.createSingle passes this exception to subscribers as onError rather than
            // emitting null.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable is collected, so the Single can be
      // subscribed again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Completable insert(final ReservationNotificationEntity reservationMeta) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReservationNotificationEntity.insert(reservationMeta);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Removes every notification row of one reservation; a null id binds NULL and matches no row.
  @Override
  public Completable delete(final String reservationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        if (reservationId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, reservationId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  // Clears the table. AUTOINCREMENT still continues from the highest id ever used, because SQLite
  // keeps that value in sqlite_sequence.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }
}
