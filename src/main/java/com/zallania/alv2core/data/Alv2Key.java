/*
 * Reads one stored key from a cursor positioned on its row. Alv2Service builds frames from parts()
 * and stores received keys in PARTS order, so PARTS, the fields and parts() must keep one order.
 */
package com.zallania.alv2core.data;

import android.database.Cursor;

/**
 * One row of the table alv2_key: the parts of a key the lock reads (basic, two extensions, a free
 * area and the position block). The row's _id is the room id the key opens.
 */
public class Alv2Key {

	public static final String TABLE = "alv2_key";
	/**
	 * Also the table's column names.
	 */
	public static final String[] PARTS = {"basic", "ext1", "ext2", "free", "pos"};

	protected long id;
	protected byte[] basic;
	protected byte[] ext1;
	protected byte[] ext2;
	protected byte[] free;
	protected byte[] pos;

	public Alv2Key(Cursor cursor) {
		// Unlike the part columns, _id is required: getColumnIndexOrThrow throws
		// IllegalArgumentException when it is missing.
		id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		basic = blob(cursor, "basic");
		ext1 = blob(cursor, "ext1");
		ext2 = blob(cursor, "ext2");
		free = blob(cursor, "free");
		pos = blob(cursor, "pos");
	}

	/** A missing or null column reads as an empty part. */
	private static byte[] blob(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		byte[] value = index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
		return value == null ? new byte[0] : value;
	}

	public long getId() {
		return id;
	}

	public byte[] getPos() {
		return pos;
	}

	/** The parts in the order of {@link #PARTS}. */
	public byte[][] parts() {
		return new byte[][]{basic, ext1, ext2, free, pos};
	}
}
