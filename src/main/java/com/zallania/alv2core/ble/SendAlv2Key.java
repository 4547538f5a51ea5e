/*
 * Loads one key row from the alv2_key table and exposes the byte fields it inherits from Alv2Key.
 */
package com.zallania.alv2core.ble;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.alv2core.data.Alv2Key;

class SendAlv2Key extends Alv2Key {

	public SendAlv2Key(Cursor cursor) {
		super(cursor);
	}

	public static SendAlv2Key find(SQLiteDatabase db, long roomID) {
		// The roomID argument is matched against the _id column. Only the first matching row is
		// used, and null is returned when there is none.
		String sql = "_id=?";
		String[] args = {String.valueOf(roomID)};
		Cursor cursor = db.query("alv2_key", null, sql, args, null, null, null);
		SendAlv2Key item = null;
		if(cursor.moveToNext()) {
			item = new SendAlv2Key(cursor);
		}
		cursor.close();
		return item;
	}
	
	public byte[] getBasic() {
		return basic;
	}
	public byte[] getExt1() {
		return ext1;
	}
	public byte[] getExt2() {
		return ext2;
	}
	public byte[] getFree() {
		return free;
	}
	@Override
	public byte[] getPos() {
		return pos;
	}

}
