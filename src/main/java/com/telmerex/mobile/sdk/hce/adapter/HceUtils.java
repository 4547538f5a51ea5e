/*
 * Static helpers: emulator detection from Build fields, upper-case hex formatting of bytes,
 * verbose logging under one tag, and packing a long into four big-endian bytes.
 */
package com.telmerex.mobile.sdk.hce.adapter;

import android.os.Build;
import android.util.Log;

public final class HceUtils {

    private static final String TAG = "TELMEREX-HCE-Lib";

    public static final boolean isEmulator() {

        // known emulator fingerprints and models
        boolean isEmulator = false;
        // Any single fingerprint or model match here is enough to report an emulator.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")) {
            isEmulator = true;
        }
        if (isEmulator)
            return true;

        // generic brand and device
        isEmulator |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if (isEmulator)
            return true;

        // SDK product
        isEmulator |= "google_sdk".equals(Build.PRODUCT);

        return isEmulator;
    }

    public static final String toHexString(byte value) {
        // %02X on a byte adds 256 to negative values, so -1 prints as "FF" and 10 as "0A".
        return String.format("%02X", value);
    }

    public static final String toHexString(byte[] data) {

        // A null array gives an empty string, as does an empty array after the loop.
        if (data == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    public static final void logDebug(String method, String message) {

        // Logs at verbose level as "method:message".
        Log.v(TAG, method + ":" + message);
    }

    public static final void logException(String method, Throwable ex) {

        if (ex != null) {
            Log.v(TAG, method + ":" + "Exception: " + ex.getLocalizedMessage());
        } else {
            Log.v(TAG, method + ":" + "Exception");
        }
    }

    /**
     * Keeps only the low 32 bits, most significant byte first: 258 gives 00 00 01 02, and 2^32 +
     * 258 gives the same bytes because bits above 31 are dropped.
     */
    public static final byte[] longToBytes(long x) {
        byte[] buffer = new byte[4];

        buffer[0] = (byte)(x >> 24 & 255);
        buffer[1] = (byte)(x >> 16 & 255);
        buffer[2] = (byte)(x >> 8 & 255);
        buffer[3] = (byte)(x & 255);
        return buffer;
    }
}
