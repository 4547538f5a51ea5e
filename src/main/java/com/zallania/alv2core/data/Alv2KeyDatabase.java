/*
 * Creates the single key table on first open; its columns must match Alv2Key.PARTS for both
 * reading and storing keys.
 */
package com.zallania.alv2core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's key store: table alv2_key, one row per room (_id = room id).
 */
public class Alv2KeyDatabase extends SQLiteOpenHelper {

	public static final String NAME = "alv2core.db";
	private static final int VERSION = 1;

	public Alv2KeyDatabase(Context context) {
		// The application context keeps the helper from holding on to a service or activity.
		super(context.getApplicationContext(), NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Alv2Key.TABLE + " (_id INTEGER PRIMARY KEY, basic BLOB, ext1 BLOB, ext2 BLOB, free BLOB, pos BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
