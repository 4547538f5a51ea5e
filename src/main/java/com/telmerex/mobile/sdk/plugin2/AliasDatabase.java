/*
 * Opens a local SQLite database with an alias table that maps a file name to a wcaid and a
 * qualifier, and looks up one row by file name.
 */
package com.telmerex.mobile.sdk.plugin2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AliasDatabase extends SQLiteOpenHelper {
  public AliasDatabase(Context context) {
    super(context, "bleplugin.db", null, 1);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE alias (id INTEGER PRIMARY KEY, filename TEXT, wcaid TEXT, qualifier INTEGER, created INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Opens the database on every call and closes the cursor and database on both paths. Only the
   * first matching row is used, and null means no row matched.
   */
  public AliasRecord findAlias(String filename) {
    final SQLiteDatabase db = getWritableDatabase();
    final String[] projection = new String[] {"wcaid", "qualifier"};
    final String selection = "filename=?";
    final String[] selectionArgs = new String[] {filename};
    final Cursor c = db.query("alias", projection, selection, selectionArgs, null, null, null);
    if (c.moveToFirst()) {
      AliasRecord result = new AliasRecord();
      result.setFilename(filename);
      result.setWcaid(c.getString(0));
      result.setQualifier(c.getInt(1));
      c.close();
      db.close();
      return result;
    }
    c.close();
    db.close();
    return null;
  }
}
