/*
 * Stores and reads guest reservation rows in the SQLite table reservations through the Room
 * library, exposing writes as RxJava Completables and reads as Single, Flowable or Maybe streams.
 * The constructor builds four reusable statements once: an insert-or-replace adapter, an update
 * adapter keyed on id, and two delete statements, all tied to the same RoomDatabase. Every write
 * path binds the same thirty columns in one fixed order, and every read path rebuilds an entity
 * from those columns in that same order. One shared converter object turns instants, state and
 * requirement values into storable numbers and text and back. The reactive methods do no work
 * until subscribed, and each write runs inside its own transaction.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement;
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.threeten.bp.Instant;

/**
 * Concrete implementation of the abstract ReservationDao. Each override either runs a prebuilt
 * statement inside a transaction or runs a SELECT and maps cursor rows to ReservationEntity
 * objects. Unchecked and deprecation warnings are silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDao_Impl extends ReservationDao {
  // Database handle shared by every adapter, shared statement and query in this class. A
  // transaction opened on it by one method is the same transaction that the adapters write through
  // while that method runs.
  private final RoomDatabase __db;

  // Compiled once and reused by both insert and insertAll, so single and batch inserts share one
  // column list and one binding routine.
  private final EntityInsertionAdapter<ReservationEntity> __insertionAdapterOfReservationEntity;

  // Reused by every update call. Its statement carries the id twice: once as the new value of the
  // id column and once in the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<ReservationEntity> __updateAdapterOfReservationEntity;

  // Deletes a single row by id. It is acquired and released around each call so that one compiled
  // statement can be reused across calls.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Clears the whole table, using the same acquire and release pattern as the single-row delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One converter instance serves every bind path and every read path. A change in how it encodes
  // a value therefore affects both new writes and read-back rows, while rows already on disk keep
  // the encoding they were written with.
  private final ReservationTypeConverters __reservationTypeConverters = new ReservationTypeConverters();

  // Only builds statement objects; no SQL runs here. Each statement's SQL text is compiled when it
  // is first acquired, so a wrong column name shows up at first use rather than at construction.
  public ReservationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservationEntity = new EntityInsertionAdapter<ReservationEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that a new row breaking a uniqueness constraint deletes the old
        // conflicting row and takes its place. Inserting an entity whose key already exists
        // therefore overwrites that row instead of failing. The thirty column names here must stay
        // in the same order as the placeholder indexes bound below.
        return "INSERT OR REPLACE INTO `reservations` (`id`,`external_id`,`is_assa_abloy_lock`,`check_in_time`,`can_check_in`,`check_out_time`,`can_check_out`,`room_number`,`room_description`,`is_lock_present`,`state`,`guest_first_name`,`guest_last_name`,`guest_email`,`hotel_id`,`hotel_name`,`hotel_city`,`hotel_tos_url`,`hotel_phone`,`hotel_postal_code`,`hotel_province`,`hotel_address1`,`hotel_address2`,`hotel_country`,`hotel_timezone`,`hotel_check_in_time`,`hotel_expedited_check_in`,`credit_card_requirement`,`id_verification`,`id_verified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one entity into placeholders 1 to 30 in column order. Absent strings and converted
      // values become NULL, and booleans become 1 or 0. For example, a reservation with no room
      // number and a lock present binds NULL at slot 8 and 1 at slot 10.
      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationEntity value) {
        // The id goes to slot 1. A null id is bound as NULL rather than skipped, so the numbering
        // of the later slots never shifts.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getExternalId());
        }
        final int _tmp;
        // Booleans are stored as integers, with true as 1 and false as 0. The readers below turn
        // any nonzero stored value back into true.
        _tmp = value.isAssaAbloyLock() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // The shared converter turns the check-in instant into a nullable Long. A null result is
        // written as NULL, so the column can stay empty.
        final Long _tmp_1 = __reservationTypeConverters.fromInstant(value.getCheckInTime());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final int _tmp_2;
        // Slot 5 holds the check-in permission flag as 1 or 0. Unlike the nullable columns, a
        // boolean slot is always bound with a number.
        _tmp_2 = value.getCanCheckIn() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        // Check-out time goes through the same instant-to-Long conversion as check-in and lands in
        // slot 6.
        final Long _tmp_3 = __reservationTypeConverters.fromInstant(value.getCheckOutTime());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.getCanCheckOut() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        // Room number and description are copied as text into slots 8 and 9, or NULL when absent.
        if (value.getRoomNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRoomNumber());
        }
        if (value.getRoomDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRoomDescription());
        }
        final int _tmp_5;
        _tmp_5 = value.isLockPresent() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        // State is stored as the text the converter produces for it. If the converter returns
        // null, the column is written as NULL.
        final String _tmp_6 = __reservationTypeConverters.fromReservationState(value.getState());
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_6);
        }
        // Slots 12 through 26 are plain nullable strings copied unchanged: the guest details come
        // first, then the hotel details. Each null becomes NULL.
        if (value.getGuestFirstName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGuestFirstName());
        }
        if (value.getGuestLastName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGuestLastName());
        }
        if (value.getGuestEmail() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGuestEmail());
        }
        if (value.getHotelId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHotelId());
        }
        if (value.getHotelName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getHotelName());
        }
        if (value.getHotelCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHotelCity());
        }
        if (value.getHotelTosUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getHotelTosUrl());
        }
        if (value.getHotelPhone() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHotelPhone());
        }
        if (value.getHotelPostalCode() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getHotelPostalCode());
        }
        if (value.getHotelProvince() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHotelProvince());
        }
        if (value.getHotelAddress1() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getHotelAddress1());
        }
        if (value.getHotelAddress2() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getHotelAddress2());
        }
        if (value.getHotelCountry() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getHotelCountry());
        }
        if (value.getHotelTimeZone() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getHotelTimeZone());
        }
        // The hotel check-in time is kept as a raw string. The reservation's own check-in and
        // check-out times, by contrast, are converted to numbers at slots 4 and 6.
        if (value.getHotelCheckInTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getHotelCheckInTime());
        }
        final int _tmp_7;
        // Slot 27 stores the hotel-level expedited check-in flag as 1 or 0.
        _tmp_7 = value.getHotelExpeditedCheckInAllowed() ? 1 : 0;
        stmt.bindLong(27, _tmp_7);
        // The credit card requirement and the ID verification requirement are both stored as
        // converter-produced text, in slots 28 and 29. Either becomes NULL when its converter
        // returns null.
        final String _tmp_8 = __reservationTypeConverters.fromCreditCardRequirement(value.getCreditCardRequirement());
        if (_tmp_8 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_8);
        }
        final String _tmp_9 = __reservationTypeConverters.fromIdVerificationRequirement(value.getIdVerificationRequirement());
        if (_tmp_9 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_9);
        }
        final int _tmp_10;
        // Slot 30 is the last placeholder and must line up with id_verified, the last column
        // listed in the INSERT. Adding a column means extending both the column list and this
        // sequence.
        _tmp_10 = value.getIdVerified() ? 1 : 0;
        stmt.bindLong(30, _tmp_10);
      }
    };
    // This deletion-or-update adapter is used here only for updates. Its handle method runs the
    // statement for the entity and returns the number of rows changed, which update ignores.
    this.__updateAdapterOfReservationEntity = new EntityDeletionOrUpdateAdapter<ReservationEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id matches. OR ABORT means a constraint violation
        // aborts this statement and raises an error, and the surrounding transaction in update
        // then rolls back. A row that does not exist is not created; the statement simply changes
        // zero rows.
        return "UPDATE OR ABORT `reservations` SET `id` = ?,`external_id` = ?,`is_assa_abloy_lock` = ?,`check_in_time` = ?,`can_check_in` = ?,`check_out_time` = ?,`can_check_out` = ?,`room_number` = ?,`room_description` = ?,`is_lock_present` = ?,`state` = ?,`guest_first_name` = ?,`guest_last_name` = ?,`guest_email` = ?,`hotel_id` = ?,`hotel_name` = ?,`hotel_city` = ?,`hotel_tos_url` = ?,`hotel_phone` = ?,`hotel_postal_code` = ?,`hotel_province` = ?,`hotel_address1` = ?,`hotel_address2` = ?,`hotel_country` = ?,`hotel_timezone` = ?,`hotel_check_in_time` = ?,`hotel_expedited_check_in` = ?,`credit_card_requirement` = ?,`id_verification` = ?,`id_verified` = ? WHERE `id` = ?";
      }

      // Slots 1 to 30 mirror the insert binding exactly, and slot 31 feeds the WHERE clause. Both
      // bind routines must change together, or an update would store values in a different form
      // than an insert.
      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationEntity value) {
        // Slot 1 sets the id column to the entity's own id. Slot 31 uses the same value, so the
        // key is rewritten to itself.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getExternalId());
        }
        final int _tmp;
        _tmp = value.isAssaAbloyLock() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Same instant-to-Long conversion as the insert path, so updated and inserted rows store
        // check-in times in one form.
        final Long _tmp_1 = __reservationTypeConverters.fromInstant(value.getCheckInTime());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.getCanCheckIn() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final Long _tmp_3 = __reservationTypeConverters.fromInstant(value.getCheckOutTime());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.getCanCheckOut() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        if (value.getRoomNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRoomNumber());
        }
        if (value.getRoomDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRoomDescription());
        }
        final int _tmp_5;
        _tmp_5 = value.isLockPresent() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        // State is encoded with the same converter call as on insert, keeping updated rows
        // readable by toReservationState.
        final String _tmp_6 = __reservationTypeConverters.fromReservationState(value.getState());
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_6);
        }
        if (value.getGuestFirstName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGuestFirstName());
        }
        if (value.getGuestLastName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGuestLastName());
        }
        if (value.getGuestEmail() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGuestEmail());
        }
        if (value.getHotelId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHotelId());
        }
        if (value.getHotelName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getHotelName());
        }
        if (value.getHotelCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHotelCity());
        }
        if (value.getHotelTosUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getHotelTosUrl());
        }
        if (value.getHotelPhone() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHotelPhone());
        }
        if (value.getHotelPostalCode() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getHotelPostalCode());
        }
        if (value.getHotelProvince() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHotelProvince());
        }
        if (value.getHotelAddress1() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getHotelAddress1());
        }
        if (value.getHotelAddress2() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getHotelAddress2());
        }
        if (value.getHotelCountry() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getHotelCountry());
        }
        if (value.getHotelTimeZone() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getHotelTimeZone());
        }
        if (value.getHotelCheckInTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getHotelCheckInTime());
        }
        final int _tmp_7;
        _tmp_7 = value.getHotelExpeditedCheckInAllowed() ? 1 : 0;
        stmt.bindLong(27, _tmp_7);
        // Requirement values are encoded exactly as on insert, in slots 28 and 29.
        final String _tmp_8 = __reservationTypeConverters.fromCreditCardRequirement(value.getCreditCardRequirement());
        if (_tmp_8 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_8);
        }
        final String _tmp_9 = __reservationTypeConverters.fromIdVerificationRequirement(value.getIdVerificationRequirement());
        if (_tmp_9 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_9);
        }
        final int _tmp_10;
        // Slot 30 ends the SET list; one more slot follows for the key.
        _tmp_10 = value.getIdVerified() ? 1 : 0;
        stmt.bindLong(30, _tmp_10);
        // Slot 31 is the WHERE id value. A null id binds NULL, and since id = NULL is never true
        // in SQL, such an update matches no row and changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getId());
        }
      }
    };
    // Delete-by-id statement with one placeholder, which delete binds on each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations WHERE id=?";
        return _query;
      }
    };
    // Whole-table delete with no placeholders, so deleteAll needs no binding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations";
        return _query;
      }
    };
  }

  // Deferred: the callable runs only when the Completable is subscribed, and it runs again on each
  // new subscription. If the insert throws, setTransactionSuccessful is never reached,
  // endTransaction rolls back, and the exception reaches the subscriber as an error.
  @Override
  public Completable insert(final ReservationEntity reservation) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The transaction is opened before any write so that the adapter's statement runs inside
        // it.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReservationEntity.insert(reservation);
          // Success is marked only after the insert has returned, and endTransaction then commits.
          // Without this line every write would be rolled back.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          // Runs whether the insert succeeded or threw, so the transaction never stays open after
          // the callable ends.
          __db.endTransaction();
        }
      }
    });
  }

  // All entities go into one transaction, so the list is stored all together or not at all. For
  // example, if the third of five inserts throws, the first two are rolled back as well. An empty
  // list opens and commits an empty transaction, and the Completable completes.
  @Override
  public Completable insertAll(final List<ReservationEntity> reservations) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReservationEntity.insert(reservations);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Updates the row with the entity's id inside its own transaction. If no row has that id, the
  // Completable still completes without error, because the changed-row count is discarded.
  @Override
  public Completable update(final ReservationEntity reservation) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfReservationEntity.handle(reservation);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Unlike the other writes, this is not deferred: it runs at once on the calling thread, so the
  // caller chooses which thread does the database work. It wraps the inherited replaceAll in one
  // transaction. Writes made through this database during that call are committed together, or
  // rolled back together if any step throws.
  @Override
  public void replaceAll(final List<ReservationEntity> reservations) {
    __db.beginTransaction();
    try {
      // Delegates to the abstract class's own implementation while the transaction opened above is
      // active. Any exception propagates to the caller after endTransaction rolls back.
      super.replaceAll(reservations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired and the id is bound before the transaction starts. A null id binds
  // NULL, which matches no row, so nothing is deleted and the Completable still completes.
  @Override
  public Completable delete(final String reservationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Acquire marks the shared compiled statement as in use. The release in the finally block
        // below must follow every acquire, so that later calls can reuse the same compiled
        // statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (reservationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, reservationId);
        }
        __db.beginTransaction();
        try {
          // The number of rows removed is discarded, so deleting an id that is not present is not
          // an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction, so the statement goes back for reuse only once
          // this call's transaction has finished, whether it succeeded or threw.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  // Removes every row with a single statement in a single transaction; on an empty table it
  // changes nothing. A commit that removes rows lets observeAll subscribers receive the emptied
  // list.
  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Runs inside the transaction, so a failure here leaves the table unchanged after
          // endTransaction rolls back.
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

  // One-shot read of the whole table with no ORDER BY, so row order is whatever SQLite returns and
  // callers should not rely on it. The query object is acquired once per call to getAll, not once
  // per subscription, and stays with the callable below.
  @Override
  public Single<List<ReservationEntity>> getAll() {
    final String _sql = "SELECT * FROM reservations";
    // Takes a query object for zero arguments from Room's shared pool. It goes back to the pool
    // only through finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createSingle runs the callable on subscription. The list it produces is never null, so the
    // Single always emits a value: an empty list when the table has no rows.
    return RxRoom.createSingle(new Callable<List<ReservationEntity>>() {
      @Override
      public List<ReservationEntity> call() throws Exception {
        // No cancellation signal is passed, so once started the query runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, rather than per row. A
          // missing column throws IllegalArgumentException, which reaches the subscriber as an
          // error on the Single.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
          final int _cursorIndexOfIsAssaAbloyLock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_assa_abloy_lock");
          final int _cursorIndexOfCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_in_time");
          final int _cursorIndexOfCanCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_in");
          final int _cursorIndexOfCheckOutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_out_time");
          final int _cursorIndexOfCanCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_out");
          final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "room_number");
          final int _cursorIndexOfRoomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "room_description");
          final int _cursorIndexOfIsLockPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_lock_present");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfGuestFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_first_name");
          final int _cursorIndexOfGuestLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_last_name");
          final int _cursorIndexOfGuestEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_email");
          final int _cursorIndexOfHotelId = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_id");
          final int _cursorIndexOfHotelName = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_name");
          final int _cursorIndexOfHotelCity = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_city");
          final int _cursorIndexOfHotelTosUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_tos_url");
          final int _cursorIndexOfHotelPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_phone");
          final int _cursorIndexOfHotelPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_postal_code");
          final int _cursorIndexOfHotelProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_province");
          final int _cursorIndexOfHotelAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address1");
          final int _cursorIndexOfHotelAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address2");
          final int _cursorIndexOfHotelCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_country");
          final int _cursorIndexOfHotelTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_timezone");
          final int _cursorIndexOfHotelCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_check_in_time");
          final int _cursorIndexOfHotelExpeditedCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_expedited_check_in");
          final int _cursorIndexOfCreditCardRequirement = CursorUtil.getColumnIndexOrThrow(_cursor, "credit_card_requirement");
          final int _cursorIndexOfIdVerification = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verification");
          final int _cursorIndexOfIdVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verified");
          // Capacity is preset to the row count, so the list does not have to grow as rows are
          // appended.
          final List<ReservationEntity> _result = new ArrayList<ReservationEntity>(_cursor.getCount());
          // Walks every row. Each iteration reads all thirty columns in the same order the insert
          // binding writes them.
          while (_cursor.moveToNext()) {
            final String _tmpId;
            // Each nullable text column is checked with isNull first, so an empty cell becomes
            // null instead of a value read from a NULL cell.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpExternalId;
            if (_cursor.isNull(_cursorIndexOfExternalId)) {
              _tmpExternalId = null;
            } else {
              _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            }
            final boolean _tmpIsAssaAbloyLock;
            final int _tmp;
            // Boolean columns are read as integers, and any nonzero value counts as true. A stored
            // 1 gives true and a stored 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsAssaAbloyLock);
            _tmpIsAssaAbloyLock = _tmp != 0;
            final Instant _tmpCheckInTime;
            final Long _tmp_1;
            // A NULL timestamp stays null before the converter sees it, so toInstant receives
            // either null or the stored Long.
            if (_cursor.isNull(_cursorIndexOfCheckInTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCheckInTime);
            }
            // The converter turns the stored Long back into an Instant. It must invert fromInstant
            // used on insert, or stored times would read back changed.
            _tmpCheckInTime = __reservationTypeConverters.toInstant(_tmp_1);
            final boolean _tmpCanCheckIn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCanCheckIn);
            _tmpCanCheckIn = _tmp_2 != 0;
            final Instant _tmpCheckOutTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCheckOutTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCheckOutTime);
            }
            _tmpCheckOutTime = __reservationTypeConverters.toInstant(_tmp_3);
            final boolean _tmpCanCheckOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfCanCheckOut);
            _tmpCanCheckOut = _tmp_4 != 0;
            final String _tmpRoomNumber;
            if (_cursor.isNull(_cursorIndexOfRoomNumber)) {
              _tmpRoomNumber = null;
            } else {
              _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
            }
            final String _tmpRoomDescription;
            if (_cursor.isNull(_cursorIndexOfRoomDescription)) {
              _tmpRoomDescription = null;
            } else {
              _tmpRoomDescription = _cursor.getString(_cursorIndexOfRoomDescription);
            }
            final boolean _tmpIsLockPresent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsLockPresent);
            _tmpIsLockPresent = _tmp_5 != 0;
            final AllatroReservationState _tmpState;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfState);
            }
            // State text is mapped back through toReservationState, the counterpart of the
            // converter call that binds slot 11.
            _tmpState = __reservationTypeConverters.toReservationState(_tmp_6);
            final String _tmpGuestFirstName;
            if (_cursor.isNull(_cursorIndexOfGuestFirstName)) {
              _tmpGuestFirstName = null;
            } else {
              _tmpGuestFirstName = _cursor.getString(_cursorIndexOfGuestFirstName);
            }
            final String _tmpGuestLastName;
            if (_cursor.isNull(_cursorIndexOfGuestLastName)) {
              _tmpGuestLastName = null;
            } else {
              _tmpGuestLastName = _cursor.getString(_cursorIndexOfGuestLastName);
            }
            final String _tmpGuestEmail;
            if (_cursor.isNull(_cursorIndexOfGuestEmail)) {
              _tmpGuestEmail = null;
            } else {
              _tmpGuestEmail = _cursor.getString(_cursorIndexOfGuestEmail);
            }
            final String _tmpHotelId;
            if (_cursor.isNull(_cursorIndexOfHotelId)) {
              _tmpHotelId = null;
            } else {
              _tmpHotelId = _cursor.getString(_cursorIndexOfHotelId);
            }
            final String _tmpHotelName;
            if (_cursor.isNull(_cursorIndexOfHotelName)) {
              _tmpHotelName = null;
            } else {
              _tmpHotelName = _cursor.getString(_cursorIndexOfHotelName);
            }
            final String _tmpHotelCity;
            if (_cursor.isNull(_cursorIndexOfHotelCity)) {
              _tmpHotelCity = null;
            } else {
              _tmpHotelCity = _cursor.getString(_cursorIndexOfHotelCity);
            }
            final String _tmpHotelTosUrl;
            if (_cursor.isNull(_cursorIndexOfHotelTosUrl)) {
              _tmpHotelTosUrl = null;
            } else {
              _tmpHotelTosUrl = _cursor.getString(_cursorIndexOfHotelTosUrl);
            }
            final String _tmpHotelPhone;
            if (_cursor.isNull(_cursorIndexOfHotelPhone)) {
              _tmpHotelPhone = null;
            } else {
              _tmpHotelPhone = _cursor.getString(_cursorIndexOfHotelPhone);
            }
            final String _tmpHotelPostalCode;
            if (_cursor.isNull(_cursorIndexOfHotelPostalCode)) {
              _tmpHotelPostalCode = null;
            } else {
              _tmpHotelPostalCode = _cursor.getString(_cursorIndexOfHotelPostalCode);
            }
            final String _tmpHotelProvince;
            if (_cursor.isNull(_cursorIndexOfHotelProvince)) {
              _tmpHotelProvince = null;
            } else {
              _tmpHotelProvince = _cursor.getString(_cursorIndexOfHotelProvince);
            }
            final String _tmpHotelAddress1;
            if (_cursor.isNull(_cursorIndexOfHotelAddress1)) {
              _tmpHotelAddress1 = null;
            } else {
              _tmpHotelAddress1 = _cursor.getString(_cursorIndexOfHotelAddress1);
            }
            final String _tmpHotelAddress2;
            if (_cursor.isNull(_cursorIndexOfHotelAddress2)) {
              _tmpHotelAddress2 = null;
            } else {
              _tmpHotelAddress2 = _cursor.getString(_cursorIndexOfHotelAddress2);
            }
            final String _tmpHotelCountry;
            if (_cursor.isNull(_cursorIndexOfHotelCountry)) {
              _tmpHotelCountry = null;
            } else {
              _tmpHotelCountry = _cursor.getString(_cursorIndexOfHotelCountry);
            }
            final String _tmpHotelTimeZone;
            if (_cursor.isNull(_cursorIndexOfHotelTimezone)) {
              _tmpHotelTimeZone = null;
            } else {
              _tmpHotelTimeZone = _cursor.getString(_cursorIndexOfHotelTimezone);
            }
            final String _tmpHotelCheckInTime;
            if (_cursor.isNull(_cursorIndexOfHotelCheckInTime)) {
              _tmpHotelCheckInTime = null;
            } else {
              _tmpHotelCheckInTime = _cursor.getString(_cursorIndexOfHotelCheckInTime);
            }
            // The hotel's expedited check-in flag comes back from the integer stored at slot 27.
            final boolean _tmpHotelExpeditedCheckInAllowed;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHotelExpeditedCheckIn);
            _tmpHotelExpeditedCheckInAllowed = _tmp_7 != 0;
            final AllatroCreditCardRequirement _tmpCreditCardRequirement;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfCreditCardRequirement)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfCreditCardRequirement);
            }
            // The stored credit card text is passed through the converter to rebuild the
            // requirement value handed to the entity.
            _tmpCreditCardRequirement = __reservationTypeConverters.fromCreditCardRequirement(_tmp_8);
            final IdVerificationRequirement _tmpIdVerificationRequirement;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfIdVerification)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfIdVerification);
            }
            // ID verification text is mapped back through toIdVerificationRequirement, the
            // counterpart of the encoding used for slot 29.
            _tmpIdVerificationRequirement = __reservationTypeConverters.toIdVerificationRequirement(_tmp_9);
            final boolean _tmpIdVerified;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIdVerified);
            _tmpIdVerified = _tmp_10 != 0;
            final ReservationEntity _item;
            // The thirty constructor arguments follow column order. Swapping two arguments of the
            // same type, such as the guest first and last names, would still compile, so any
            // change here must be checked against the entity constructor position by position.
            _item = new ReservationEntity(_tmpId,_tmpExternalId,_tmpIsAssaAbloyLock,_tmpCheckInTime,_tmpCanCheckIn,_tmpCheckOutTime,_tmpCanCheckOut,_tmpRoomNumber,_tmpRoomDescription,_tmpIsLockPresent,_tmpState,_tmpGuestFirstName,_tmpGuestLastName,_tmpGuestEmail,_tmpHotelId,_tmpHotelName,_tmpHotelCity,_tmpHotelTosUrl,_tmpHotelPhone,_tmpHotelPostalCode,_tmpHotelProvince,_tmpHotelAddress1,_tmpHotelAddress2,_tmpHotelCountry,_tmpHotelTimeZone,_tmpHotelCheckInTime,_tmpHotelExpeditedCheckInAllowed,_tmpCreditCardRequirement,_tmpIdVerificationRequirement,_tmpIdVerified);
            _result.add(_item);
          }
          // A new list is built on each run, so callers may keep or modify it without affecting
          // the database or later emissions.
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or a conversion throws
          // partway through the loop.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is garbage collected. Until then,
      // repeated subscriptions to the same Single reuse the same query object.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the full table on first subscription and again whenever a committed write through this
  // database invalidates the reservations table, including insert, update and both deletes here.
  // Each emission is a new list built by rerunning the same query. The false argument means the
  // query is not wrapped in a transaction of its own.
  @Override
  public Flowable<List<ReservationEntity>> observeAll() {
    final String _sql = "SELECT * FROM reservations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells Room which table changes trigger a rerun. A query that also read
    // another table would need that table listed here to react to its changes.
    return RxRoom.createFlowable(__db, false, new String[]{"reservations"}, new Callable<List<ReservationEntity>>() {
      @Override
      public List<ReservationEntity> call() throws Exception {
        // Runs once per emission, so the cursor reflects the table state at that moment rather
        // than at subscription time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookups happen again on every rerun. A missing column here terminates the whole
          // Flowable with an error, not just one emission.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
          final int _cursorIndexOfIsAssaAbloyLock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_assa_abloy_lock");
          final int _cursorIndexOfCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_in_time");
          final int _cursorIndexOfCanCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_in");
          final int _cursorIndexOfCheckOutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_out_time");
          final int _cursorIndexOfCanCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_out");
          final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "room_number");
          final int _cursorIndexOfRoomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "room_description");
          final int _cursorIndexOfIsLockPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_lock_present");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfGuestFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_first_name");
          final int _cursorIndexOfGuestLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_last_name");
          final int _cursorIndexOfGuestEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_email");
          final int _cursorIndexOfHotelId = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_id");
          final int _cursorIndexOfHotelName = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_name");
          final int _cursorIndexOfHotelCity = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_city");
          final int _cursorIndexOfHotelTosUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_tos_url");
          final int _cursorIndexOfHotelPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_phone");
          final int _cursorIndexOfHotelPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_postal_code");
          final int _cursorIndexOfHotelProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_province");
          final int _cursorIndexOfHotelAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address1");
          final int _cursorIndexOfHotelAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address2");
          final int _cursorIndexOfHotelCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_country");
          final int _cursorIndexOfHotelTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_timezone");
          final int _cursorIndexOfHotelCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_check_in_time");
          final int _cursorIndexOfHotelExpeditedCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_expedited_check_in");
          final int _cursorIndexOfCreditCardRequirement = CursorUtil.getColumnIndexOrThrow(_cursor, "credit_card_requirement");
          final int _cursorIndexOfIdVerification = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verification");
          final int _cursorIndexOfIdVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verified");
          // Same row mapping as getAll. A change to the column order must be applied here, in
          // getAll and in getById.
          final List<ReservationEntity> _result = new ArrayList<ReservationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpExternalId;
            if (_cursor.isNull(_cursorIndexOfExternalId)) {
              _tmpExternalId = null;
            } else {
              _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            }
            final boolean _tmpIsAssaAbloyLock;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAssaAbloyLock);
            _tmpIsAssaAbloyLock = _tmp != 0;
            final Instant _tmpCheckInTime;
            final Long _tmp_1;
            // Same null handling for timestamps as in getAll: NULL stays null, and otherwise the
            // stored Long goes to the converter.
            if (_cursor.isNull(_cursorIndexOfCheckInTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCheckInTime);
            }
            _tmpCheckInTime = __reservationTypeConverters.toInstant(_tmp_1);
            final boolean _tmpCanCheckIn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCanCheckIn);
            _tmpCanCheckIn = _tmp_2 != 0;
            final Instant _tmpCheckOutTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCheckOutTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCheckOutTime);
            }
            _tmpCheckOutTime = __reservationTypeConverters.toInstant(_tmp_3);
            final boolean _tmpCanCheckOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfCanCheckOut);
            _tmpCanCheckOut = _tmp_4 != 0;
            final String _tmpRoomNumber;
            if (_cursor.isNull(_cursorIndexOfRoomNumber)) {
              _tmpRoomNumber = null;
            } else {
              _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
            }
            final String _tmpRoomDescription;
            if (_cursor.isNull(_cursorIndexOfRoomDescription)) {
              _tmpRoomDescription = null;
            } else {
              _tmpRoomDescription = _cursor.getString(_cursorIndexOfRoomDescription);
            }
            final boolean _tmpIsLockPresent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsLockPresent);
            _tmpIsLockPresent = _tmp_5 != 0;
            final AllatroReservationState _tmpState;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfState);
            }
            _tmpState = __reservationTypeConverters.toReservationState(_tmp_6);
            final String _tmpGuestFirstName;
            if (_cursor.isNull(_cursorIndexOfGuestFirstName)) {
              _tmpGuestFirstName = null;
            } else {
              _tmpGuestFirstName = _cursor.getString(_cursorIndexOfGuestFirstName);
            }
            final String _tmpGuestLastName;
            if (_cursor.isNull(_cursorIndexOfGuestLastName)) {
              _tmpGuestLastName = null;
            } else {
              _tmpGuestLastName = _cursor.getString(_cursorIndexOfGuestLastName);
            }
            final String _tmpGuestEmail;
            if (_cursor.isNull(_cursorIndexOfGuestEmail)) {
              _tmpGuestEmail = null;
            } else {
              _tmpGuestEmail = _cursor.getString(_cursorIndexOfGuestEmail);
            }
            final String _tmpHotelId;
            if (_cursor.isNull(_cursorIndexOfHotelId)) {
              _tmpHotelId = null;
            } else {
              _tmpHotelId = _cursor.getString(_cursorIndexOfHotelId);
            }
            final String _tmpHotelName;
            if (_cursor.isNull(_cursorIndexOfHotelName)) {
              _tmpHotelName = null;
            } else {
              _tmpHotelName = _cursor.getString(_cursorIndexOfHotelName);
            }
            final String _tmpHotelCity;
            if (_cursor.isNull(_cursorIndexOfHotelCity)) {
              _tmpHotelCity = null;
            } else {
              _tmpHotelCity = _cursor.getString(_cursorIndexOfHotelCity);
            }
            final String _tmpHotelTosUrl;
            if (_cursor.isNull(_cursorIndexOfHotelTosUrl)) {
              _tmpHotelTosUrl = null;
            } else {
              _tmpHotelTosUrl = _cursor.getString(_cursorIndexOfHotelTosUrl);
            }
            final String _tmpHotelPhone;
            if (_cursor.isNull(_cursorIndexOfHotelPhone)) {
              _tmpHotelPhone = null;
            } else {
              _tmpHotelPhone = _cursor.getString(_cursorIndexOfHotelPhone);
            }
            final String _tmpHotelPostalCode;
            if (_cursor.isNull(_cursorIndexOfHotelPostalCode)) {
              _tmpHotelPostalCode = null;
            } else {
              _tmpHotelPostalCode = _cursor.getString(_cursorIndexOfHotelPostalCode);
            }
            final String _tmpHotelProvince;
            if (_cursor.isNull(_cursorIndexOfHotelProvince)) {
              _tmpHotelProvince = null;
            } else {
              _tmpHotelProvince = _cursor.getString(_cursorIndexOfHotelProvince);
            }
            final String _tmpHotelAddress1;
            if (_cursor.isNull(_cursorIndexOfHotelAddress1)) {
              _tmpHotelAddress1 = null;
            } else {
              _tmpHotelAddress1 = _cursor.getString(_cursorIndexOfHotelAddress1);
            }
            final String _tmpHotelAddress2;
            if (_cursor.isNull(_cursorIndexOfHotelAddress2)) {
              _tmpHotelAddress2 = null;
            } else {
              _tmpHotelAddress2 = _cursor.getString(_cursorIndexOfHotelAddress2);
            }
            final String _tmpHotelCountry;
            if (_cursor.isNull(_cursorIndexOfHotelCountry)) {
              _tmpHotelCountry = null;
            } else {
              _tmpHotelCountry = _cursor.getString(_cursorIndexOfHotelCountry);
            }
            final String _tmpHotelTimeZone;
            if (_cursor.isNull(_cursorIndexOfHotelTimezone)) {
              _tmpHotelTimeZone = null;
            } else {
              _tmpHotelTimeZone = _cursor.getString(_cursorIndexOfHotelTimezone);
            }
            final String _tmpHotelCheckInTime;
            if (_cursor.isNull(_cursorIndexOfHotelCheckInTime)) {
              _tmpHotelCheckInTime = null;
            } else {
              _tmpHotelCheckInTime = _cursor.getString(_cursorIndexOfHotelCheckInTime);
            }
            final boolean _tmpHotelExpeditedCheckInAllowed;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHotelExpeditedCheckIn);
            _tmpHotelExpeditedCheckInAllowed = _tmp_7 != 0;
            final AllatroCreditCardRequirement _tmpCreditCardRequirement;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfCreditCardRequirement)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfCreditCardRequirement);
            }
            _tmpCreditCardRequirement = __reservationTypeConverters.fromCreditCardRequirement(_tmp_8);
            final IdVerificationRequirement _tmpIdVerificationRequirement;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfIdVerification)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfIdVerification);
            }
            _tmpIdVerificationRequirement = __reservationTypeConverters.toIdVerificationRequirement(_tmp_9);
            final boolean _tmpIdVerified;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIdVerified);
            _tmpIdVerified = _tmp_10 != 0;
            final ReservationEntity _item;
            // Constructed with the same argument order as the other two readers.
            _item = new ReservationEntity(_tmpId,_tmpExternalId,_tmpIsAssaAbloyLock,_tmpCheckInTime,_tmpCanCheckIn,_tmpCheckOutTime,_tmpCanCheckOut,_tmpRoomNumber,_tmpRoomDescription,_tmpIsLockPresent,_tmpState,_tmpGuestFirstName,_tmpGuestLastName,_tmpGuestEmail,_tmpHotelId,_tmpHotelName,_tmpHotelCity,_tmpHotelTosUrl,_tmpHotelPhone,_tmpHotelPostalCode,_tmpHotelProvince,_tmpHotelAddress1,_tmpHotelAddress2,_tmpHotelCountry,_tmpHotelTimeZone,_tmpHotelCheckInTime,_tmpHotelExpeditedCheckInAllowed,_tmpCreditCardRequirement,_tmpIdVerificationRequirement,_tmpIdVerified);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every emission, while the query object stays alive for the
          // next rerun.
          _cursor.close();
        }
      }

      // Same pool release as in getAll. The query outlives every emission because the callable
      // reruns it after each table change.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The id is bound when getById is called, not at subscription, so the Maybe always looks up the
  // id passed here. A null id binds NULL, and id = NULL matches no row, so the Maybe completes
  // empty.
  @Override
  public Maybe<ReservationEntity> getById(final String reservationId) {
    final String _sql = "SELECT * FROM reservations WHERE id=?";
    // Takes a pooled query object sized for exactly one argument, matching the single placeholder
    // in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (reservationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reservationId);
    }
    // Maybe.fromCallable completes without a value when the callable returns null, which is how a
    // missing row reaches the caller. When a row exists, the entity is emitted once.
    return Maybe.fromCallable(new Callable<ReservationEntity>() {
      @Override
      public ReservationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved before the row check, so a missing column fails the
          // Maybe even when no row matches.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
          final int _cursorIndexOfIsAssaAbloyLock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_assa_abloy_lock");
          final int _cursorIndexOfCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_in_time");
          final int _cursorIndexOfCanCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_in");
          final int _cursorIndexOfCheckOutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_out_time");
          final int _cursorIndexOfCanCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_out");
          final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "room_number");
          final int _cursorIndexOfRoomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "room_description");
          final int _cursorIndexOfIsLockPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_lock_present");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfGuestFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_first_name");
          final int _cursorIndexOfGuestLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_last_name");
          final int _cursorIndexOfGuestEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_email");
          final int _cursorIndexOfHotelId = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_id");
          final int _cursorIndexOfHotelName = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_name");
          final int _cursorIndexOfHotelCity = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_city");
          final int _cursorIndexOfHotelTosUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_tos_url");
          final int _cursorIndexOfHotelPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_phone");
          final int _cursorIndexOfHotelPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_postal_code");
          final int _cursorIndexOfHotelProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_province");
          final int _cursorIndexOfHotelAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address1");
          final int _cursorIndexOfHotelAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address2");
          final int _cursorIndexOfHotelCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_country");
          final int _cursorIndexOfHotelTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_timezone");
          final int _cursorIndexOfHotelCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_check_in_time");
          final int _cursorIndexOfHotelExpeditedCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_expedited_check_in");
          final int _cursorIndexOfCreditCardRequirement = CursorUtil.getColumnIndexOrThrow(_cursor, "credit_card_requirement");
          final int _cursorIndexOfIdVerification = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verification");
          final int _cursorIndexOfIdVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verified");
          final ReservationEntity _result;
          // Only the first row is read. If more than one row had the same id, the rest would be
          // ignored without error.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpExternalId;
            if (_cursor.isNull(_cursorIndexOfExternalId)) {
              _tmpExternalId = null;
            } else {
              _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            }
            final boolean _tmpIsAssaAbloyLock;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAssaAbloyLock);
            _tmpIsAssaAbloyLock = _tmp != 0;
            final Instant _tmpCheckInTime;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCheckInTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCheckInTime);
            }
            // Check-in time is converted from its stored Long exactly as in the list readers.
            _tmpCheckInTime = __reservationTypeConverters.toInstant(_tmp_1);
            final boolean _tmpCanCheckIn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCanCheckIn);
            _tmpCanCheckIn = _tmp_2 != 0;
            final Instant _tmpCheckOutTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCheckOutTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCheckOutTime);
            }
            _tmpCheckOutTime = __reservationTypeConverters.toInstant(_tmp_3);
            final boolean _tmpCanCheckOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfCanCheckOut);
            _tmpCanCheckOut = _tmp_4 != 0;
            final String _tmpRoomNumber;
            if (_cursor.isNull(_cursorIndexOfRoomNumber)) {
              _tmpRoomNumber = null;
            } else {
              _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
            }
            final String _tmpRoomDescription;
            if (_cursor.isNull(_cursorIndexOfRoomDescription)) {
              _tmpRoomDescription = null;
            } else {
              _tmpRoomDescription = _cursor.getString(_cursorIndexOfRoomDescription);
            }
            final boolean _tmpIsLockPresent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsLockPresent);
            _tmpIsLockPresent = _tmp_5 != 0;
            final AllatroReservationState _tmpState;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfState);
            }
            _tmpState = __reservationTypeConverters.toReservationState(_tmp_6);
            final String _tmpGuestFirstName;
            if (_cursor.isNull(_cursorIndexOfGuestFirstName)) {
              _tmpGuestFirstName = null;
            } else {
              _tmpGuestFirstName = _cursor.getString(_cursorIndexOfGuestFirstName);
            }
            final String _tmpGuestLastName;
            if (_cursor.isNull(_cursorIndexOfGuestLastName)) {
              _tmpGuestLastName = null;
            } else {
              _tmpGuestLastName = _cursor.getString(_cursorIndexOfGuestLastName);
            }
            final String _tmpGuestEmail;
            if (_cursor.isNull(_cursorIndexOfGuestEmail)) {
              _tmpGuestEmail = null;
            } else {
              _tmpGuestEmail = _cursor.getString(_cursorIndexOfGuestEmail);
            }
            final String _tmpHotelId;
            if (_cursor.isNull(_cursorIndexOfHotelId)) {
              _tmpHotelId = null;
            } else {
              _tmpHotelId = _cursor.getString(_cursorIndexOfHotelId);
            }
            final String _tmpHotelName;
            if (_cursor.isNull(_cursorIndexOfHotelName)) {
              _tmpHotelName = null;
            } else {
              _tmpHotelName = _cursor.getString(_cursorIndexOfHotelName);
            }
            final String _tmpHotelCity;
            if (_cursor.isNull(_cursorIndexOfHotelCity)) {
              _tmpHotelCity = null;
            } else {
              _tmpHotelCity = _cursor.getString(_cursorIndexOfHotelCity);
            }
            final String _tmpHotelTosUrl;
            if (_cursor.isNull(_cursorIndexOfHotelTosUrl)) {
              _tmpHotelTosUrl = null;
            } else {
              _tmpHotelTosUrl = _cursor.getString(_cursorIndexOfHotelTosUrl);
            }
            final String _tmpHotelPhone;
            if (_cursor.isNull(_cursorIndexOfHotelPhone)) {
              _tmpHotelPhone = null;
            } else {
              _tmpHotelPhone = _cursor.getString(_cursorIndexOfHotelPhone);
            }
            final String _tmpHotelPostalCode;
            if (_cursor.isNull(_cursorIndexOfHotelPostalCode)) {
              _tmpHotelPostalCode = null;
            } else {
              _tmpHotelPostalCode = _cursor.getString(_cursorIndexOfHotelPostalCode);
            }
            final String _tmpHotelProvince;
            if (_cursor.isNull(_cursorIndexOfHotelProvince)) {
              _tmpHotelProvince = null;
            } else {
              _tmpHotelProvince = _cursor.getString(_cursorIndexOfHotelProvince);
            }
            final String _tmpHotelAddress1;
            if (_cursor.isNull(_cursorIndexOfHotelAddress1)) {
              _tmpHotelAddress1 = null;
            } else {
              _tmpHotelAddress1 = _cursor.getString(_cursorIndexOfHotelAddress1);
            }
            final String _tmpHotelAddress2;
            if (_cursor.isNull(_cursorIndexOfHotelAddress2)) {
              _tmpHotelAddress2 = null;
            } else {
              _tmpHotelAddress2 = _cursor.getString(_cursorIndexOfHotelAddress2);
            }
            final String _tmpHotelCountry;
            if (_cursor.isNull(_cursorIndexOfHotelCountry)) {
              _tmpHotelCountry = null;
            } else {
              _tmpHotelCountry = _cursor.getString(_cursorIndexOfHotelCountry);
            }
            final String _tmpHotelTimeZone;
            if (_cursor.isNull(_cursorIndexOfHotelTimezone)) {
              _tmpHotelTimeZone = null;
            } else {
              _tmpHotelTimeZone = _cursor.getString(_cursorIndexOfHotelTimezone);
            }
            final String _tmpHotelCheckInTime;
            if (_cursor.isNull(_cursorIndexOfHotelCheckInTime)) {
              _tmpHotelCheckInTime = null;
            } else {
              _tmpHotelCheckInTime = _cursor.getString(_cursorIndexOfHotelCheckInTime);
            }
            final boolean _tmpHotelExpeditedCheckInAllowed;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHotelExpeditedCheckIn);
            _tmpHotelExpeditedCheckInAllowed = _tmp_7 != 0;
            final AllatroCreditCardRequirement _tmpCreditCardRequirement;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfCreditCardRequirement)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfCreditCardRequirement);
            }
            _tmpCreditCardRequirement = __reservationTypeConverters.fromCreditCardRequirement(_tmp_8);
            final IdVerificationRequirement _tmpIdVerificationRequirement;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfIdVerification)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfIdVerification);
            }
            _tmpIdVerificationRequirement = __reservationTypeConverters.toIdVerificationRequirement(_tmp_9);
            final boolean _tmpIdVerified;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIdVerified);
            _tmpIdVerified = _tmp_10 != 0;
            // Built from the single row, with the same argument order as the list readers.
            _result = new ReservationEntity(_tmpId,_tmpExternalId,_tmpIsAssaAbloyLock,_tmpCheckInTime,_tmpCanCheckIn,_tmpCheckOutTime,_tmpCanCheckOut,_tmpRoomNumber,_tmpRoomDescription,_tmpIsLockPresent,_tmpState,_tmpGuestFirstName,_tmpGuestLastName,_tmpGuestEmail,_tmpHotelId,_tmpHotelName,_tmpHotelCity,_tmpHotelTosUrl,_tmpHotelPhone,_tmpHotelPostalCode,_tmpHotelProvince,_tmpHotelAddress1,_tmpHotelAddress2,_tmpHotelCountry,_tmpHotelTimeZone,_tmpHotelCheckInTime,_tmpHotelExpeditedCheckInAllowed,_tmpCreditCardRequirement,_tmpIdVerificationRequirement,_tmpIdVerified);
          } else {
            // When no row matches, null here becomes an empty Maybe rather than an error.
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor whether or not a row was found or a conversion threw.
          _cursor.close();
        }
      }

      // The bound query returns to the pool only when this callable is collected, so resubscribing
      // to the same Maybe reruns the lookup with the same bound id.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list because the only converter used is created directly in the field above,
  // so nothing has to be supplied to the database builder.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
