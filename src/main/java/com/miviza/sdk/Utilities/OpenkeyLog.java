package com.miviza.sdk.Utilities;

import android.util.Log;

public final class OpenkeyLog {
    /**
     * Global switch read on every call; setting it false silences all four levels at once, and
     * because it is public and static any caller can change it at runtime for the whole process.
     */
    public static boolean isPrint = true;
    /**
     * Every message shares this one tag, so filtering the device log by it shows all SDK output
     * together.
     */
    private static String defaultTag = "OpenkeyGuest";

    /**
     * Writes a log message with [DEBUG] level to the device log using 'defaultTag'
     *
     * @param msg Message to write
     */
    public static void d(String msg) {
        // Null messages are dropped here before reaching Log, so callers may pass possibly-null
        // strings without checking them first.
        if (isPrint && msg != null) {
            Log.d(defaultTag, msg);
        }
    }

    /**
     * Writes a log message with [INFO] level to the device log using 'defaultTag'
     *
     * @param msg Message to write
     */
    public static void i(String msg) {
        if (isPrint && msg != null) {
            Log.i(defaultTag, msg);
        }
    }

    /**
     * Writes a log message with [WARN] level to the device log using 'defaultTag'
     *
     * @param msg Message to write
     */
    public static void w(String msg) {
        if (isPrint && msg != null) {
            Log.w(defaultTag, msg);
        }
    }

    /**
     * Writes a log message with [ERROR] level to the device log using 'defaultTag'
     *
     * @param msg Message to write
     */
    public static void e(String msg) {
        if (isPrint && msg != null) {
            Log.e(defaultTag, msg);
        }
    }

}
