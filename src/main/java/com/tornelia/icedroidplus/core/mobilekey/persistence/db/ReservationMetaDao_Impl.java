/*
 * Reads and writes the single meta row kept for each reservation. On insert, the entity's nested
 * card info and two captured-file attachments are flattened into twelve columns; on read, they are
 * rebuilt from those columns. A private converter instance turns attachment URIs into text and
 * back. Each method returns a lazy Rx type, so nothing touches the database until a subscriber
 * runs it, and each write runs in its own transaction.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.concurrent.Callable;

/**
 * Room DAO implementation for the `ReservationMetaEntity` table (written by hand in the form Room
 * generates). An insert replaces the reservation's row, which the persister's read-modify-write
 * relies on; the embedded card and attachments are all null or all set.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationMetaDao_Impl extends ReservationMetaDao {
  private final RoomDatabase __db;

  // The statement is INSERT OR REPLACE, so a second insert for the same reservationId rewrites
  // every column; a field left null in the new entity clears the value stored before.
  private final EntityInsertionAdapter<ReservationMetaEntity> __insertionAdapterOfReservationMetaEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only the URI conversions of this instance are used here.
  private final ReservationTypeConverters __reservationTypeConverters = new ReservationTypeConverters();

  public ReservationMetaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservationMetaEntity = new EntityInsertionAdapter<ReservationMetaEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ReservationMetaEntity` (`reservationId`,`expeditedCheckInAttempted`,`cardToken`,`cardType`,`first6Digits`,`last4Digits`,`expirationMonth`,`expirationYear`,`id_document_location`,`id_document_mediaType`,`selfie_location`,`selfie_mediaType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationMetaEntity value) {
        stmt.bindString(1, value.getReservationId());
        // The boolean is stored as 1 or 0 in the column declared NOT NULL DEFAULT 0.
        stmt.bindLong(2, value.getExpeditedCheckInAttempted() ? 1 : 0);
        final ReservationCcInfo _ccInfo = value.getCcInfo();
        // With no card, columns 3 to 8 are all bound null; the reader then sees a null cardToken
        // and rebuilds a null card.
        if (_ccInfo != null) {
          stmt.bindString(3, _ccInfo.getCardToken());
          stmt.bindString(4, _ccInfo.getCardType());
          stmt.bindString(5, _ccInfo.getFirst6Digits());
          stmt.bindString(6, _ccInfo.getLast4Digits());
          stmt.bindLong(7, _ccInfo.getExpirationMonth());
          stmt.bindLong(8, _ccInfo.getExpirationYear());
        } else {
          for (int i = 3; i <= 8; i++) {
            stmt.bindNull(i);
          }
        }
        // Each attachment takes two adjacent columns: the document uses 9 and 10, the selfie 11
        // and 12.
        bindAttachment(stmt, 9, value.getIdDocumentAttachment());
        bindAttachment(stmt, 11, value.getSelfieFileAttachment());
      }
    };
    // A shared statement is compiled once and reused across calls; every acquire is paired with a
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ReservationMetaEntity WHERE reservationId=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ReservationMetaEntity";
      }
    };
  }

  // A null attachment, or one whose location converts to null, binds both columns as null.
  // Otherwise the location text goes at index and the media type at index + 1.
  private void bindAttachment(SupportSQLiteStatement stmt, int index, ReservationCapturedIdAttachment attachment) {
    final String _location = attachment == null ? null : __reservationTypeConverters.fromUri(attachment.getLocation());
    if (_location == null) {
      stmt.bindNull(index);
      stmt.bindNull(index + 1);
    } else {
      stmt.bindString(index, _location);
      stmt.bindString(index + 1, attachment.getMediaType());
    }
  }

  // The prefix picks the column pair; for example, "id_document_" reads id_document_location and
  // id_document_mediaType. Only when both are null is the attachment null; if just one is null, an
  // attachment is still built with that part null.
  private ReservationCapturedIdAttachment readAttachment(Cursor cursor, String prefix) {
    final int _location = CursorUtil.getColumnIndexOrThrow(cursor, prefix + "location");
    final int _mediaType = CursorUtil.getColumnIndexOrThrow(cursor, prefix + "mediaType");
    if (cursor.isNull(_location) && cursor.isNull(_mediaType)) {
      return null;
    }
    final Uri _tmpLocation = __reservationTypeConverters.toUri(cursor.getString(_location));
    return new ReservationCapturedIdAttachment(_tmpLocation, cursor.getString(_mediaType));
  }

  @Override
  public Maybe<ReservationMetaEntity> getReservationMetaInfo(final String reservationId) {
    // SELECT * is read by column name, so the order of the table's columns does not matter.
    final String _sql = "SELECT * FROM ReservationMetaEntity WHERE reservationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds SQL NULL; reservationId = NULL is never true in SQL, so no row matches and
    // the Maybe completes empty.
    if (reservationId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, reservationId);
    }
    return Maybe.fromCallable(new Callable<ReservationMetaEntity>() {
      @Override
      public ReservationMetaEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // When there is no row, null is returned, which Maybe.fromCallable reports as completion
          // without a value.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final String _tmpReservationId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "reservationId"));
          final boolean _tmpExpedited = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "expeditedCheckInAttempted")) != 0;
          final int _cardToken = CursorUtil.getColumnIndexOrThrow(_cursor, "cardToken");
          final ReservationCcInfo _tmpCcInfo;
          // Only cardToken decides whether a card exists; the other card columns are read as they
          // stand.
          if (_cursor.isNull(_cardToken)) {
            _tmpCcInfo = null;
          } else {
            _tmpCcInfo = new ReservationCcInfo(
                _cursor.getString(_cardToken),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "cardType")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "first6Digits")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "last4Digits")),
                _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "expirationMonth")),
                _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "expirationYear")));
          }
          return new ReservationMetaEntity(_tmpReservationId, _tmpExpedited, _tmpCcInfo,
              readAttachment(_cursor, "id_document_"), readAttachment(_cursor, "selfie_"));
        } finally {
          _cursor.close();
        }
      }

      // The bound query goes back to Room's pool only when this callable is collected, so the same
      // Maybe can be subscribed again with its binding intact.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Completable insert(final ReservationMetaEntity reservationMeta) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The row is committed only if setTransactionSuccessful is reached; an exception rolls the
        // write back and errors the Completable.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReservationMetaEntity.insert(reservationMeta);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final String reservationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The id is bound anew on every run, and the release in finally returns the statement even
        // when the delete throws.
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

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Removes every reservation's meta row, card info and file locations included.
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
