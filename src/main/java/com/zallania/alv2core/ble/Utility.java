/*
 * Static helpers for hex text, big-endian byte conversion, stream and resource reading, and a few
 * Android UI and threading chores; none of them keep state.
 */
package com.zallania.alv2core.ble;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utility {
	private static final String TAG = Utility.class.getSimpleName();

	/**
	 * Formats length bytes from offset as two uppercase hex digits each; the only bounds check is
	 * the array's own.
	 */
	public static String byteToHex(byte[] data, int offset, int length) {
		StringBuilder tmp = new StringBuilder();
		for (int i = 0; i < length; i++) {
			tmp.append(String.format("%02X", data[offset + i]));
		}
		return tmp.toString();
	}

	public static String byteToHex(byte[] data) {
		if (data == null) {
			return "null";
		}

		final StringBuilder hex = new StringBuilder();
		for (byte d : data) {
			hex.append(String.format("%02X", d));
		}
		return hex.toString();
	}

	@SuppressWarnings("unused")
	public static byte[] hexToByte(String hex) throws NumberFormatException {
		// Every 0x is removed, any non-hex character is dropped, and an odd length gets a leading
		// zero: 0xABC becomes ABC, then 0ABC, giving bytes 0x0A and 0xBC.
		hex = hex.replace("0x", "");
		hex = hex.replaceAll("[^0-9a-fA-F]", "");
		if (hex.length() % 2 != 0) {
			hex = '0' + hex;
		}
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer
					.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}

	public static byte[] getResource(Context context, int id) {
		byte[] resource = null;
		try {
			Resources res = context.getResources();
			InputStream is = res.openRawResource(id);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			int len;
			// Reads in 1 KB chunks until read returns -1, since one read may return fewer bytes
			// than remain.
			while ((len = is.read(buf)) >= 0) {
				baos.write(buf, 0, len);
			}

			resource = baos.toByteArray();
			baos.close();
			is.close();
		} catch (Exception e) {
			Log.d(TAG, Log.getStackTraceString(e));
			return null;
		}
		return resource;
	}

	private final static int BUFFER_LEN = 1000;

	public static String readStringStream(InputStream is) throws IOException {

		String ret = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1000);
		byte buf[] = new byte[BUFFER_LEN];

		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			int size;
			while ((size = bis.read(buf, 0, BUFFER_LEN)) >= 0) {
				baos.write(buf, 0, size);
			}
			// The whole stream is decoded as UTF-8 at once, so multi-byte characters split across
			// reads stay intact. The finally block closes the buffered stream and, with it, the
			// caller's stream.
			ret = baos.toString("UTF-8");
		} finally {
			baos.close();
			bis.close();
		}
		return ret;

	}

	public static String paddingString(String text, char padding, int count) {
		// Left-pads to count characters: ("7", '0', 3) gives "007". Text already at or over count
		// comes back unchanged, because paddingNum is then zero or negative.
		int paddingNum = count - text.length();
		StringBuilder paddingSb = new StringBuilder();
		for (int i = 0; i < paddingNum; i++) {
			paddingSb.append(padding);
		}
		paddingSb.append(text);
		return paddingSb.toString();
	}

	public static int byteToInt(byte[] buf, int offset) {
		int value;
		// Reads four bytes big-endian. Masking with 0xFF stops sign extension, so bytes 00 00 01
		// FF give 511 rather than a negative value.
		value = (buf[offset + 0] & 0xFF) << 24;
		value |= (buf[offset + 1] & 0xFF) << 16;
		value |= (buf[offset + 2] & 0xFF) << 8;
		value |= buf[offset + 3] & 0xFF;
		return value;
	}

	public static int byteToInt(byte[] buf, int offset, int len) {
		int value;
		if (len == 4) {
			value = (buf[offset + 0] & 0xFF) << 24;
			value |= (buf[offset + 1] & 0xFF) << 16;
			value |= (buf[offset + 2] & 0xFF) << 8;
			value |= buf[offset + 3] & 0xFF;
		} else if (len == 2) {
			value = (buf[offset + 0] & 0xFF) << 8;
			value |= buf[offset + 1] & 0xFF;
		} else {
			value = 0;
		}
		return value;
	}

	public static long byteToLong(byte[] buf, int offset) {
		long value;
		value = (buf[offset + 0] & 0xFFL) << 56;
		value |= (buf[offset + 1] & 0xFFL) << 48;
		value |= (buf[offset + 2] & 0xFFL) << 40;
		value |= (buf[offset + 3] & 0xFFL) << 32;
		value |= (buf[offset + 4] & 0xFFL) << 24;
		value |= (buf[offset + 5] & 0xFFL) << 16;
		value |= (buf[offset + 6] & 0xFFL) << 8;
		value |= buf[offset + 7] & 0xFFL;
		return value;
	}

	public static int byteToInt(byte buf) {
		return buf & 0xFF;
	}

	/**
	 * Writes the low len bytes of value big-endian and drops the higher bits: 0x1234 with len 2
	 * stores 0x12, then 0x34. Lengths other than 2 and 4 write nothing.
	 */
	public static void setIntToByte(byte[] buf, int offset, long value, int len) {
		if (len == 2) {
			buf[offset + 0] = (byte) (value >> 8);
			buf[offset + 1] = (byte) value;
		} else if (len == 4) {
			buf[offset + 0] = (byte) (value >> 24);
			buf[offset + 1] = (byte) (value >> 16);
			buf[offset + 2] = (byte) (value >> 8);
			buf[offset + 3] = (byte) value;
		}
	}

	public static boolean isNullOrEmpty(String text) {
		if (text == null) {
			return true;
		} else if (text.trim().length() == 0) {
			return true;
		}
		return false;
	}

	public static void hideIme(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void sleep(long millis) {
		try {
			// An interrupt ends the wait early and is not passed on to the caller.
			Thread.sleep(millis);
		} catch (java.lang.InterruptedException e) {
			// nothing to do
		}
	}

	public static String getUTF8String(byte[] data) {
		// Decodes only the bytes before the first zero byte, which acts as a terminator; with no
		// zero byte the whole array is decoded.
		int zeroIdx = data.length;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				zeroIdx = i;
				break;
			}
		}
		return new String(data, 0, zeroIdx);
	}

}
