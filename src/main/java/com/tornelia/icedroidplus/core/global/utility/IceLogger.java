/*
 * Static wrapper over Android's Log. Debug, info and warning messages reach logcat only while the
 * shared isLoggingEnabled flag is set, and errors always do. Every message passes through
 * String.valueOf, so a null message is logged as the text "null".
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.util.Log;

/**
 * The app's log: writes to logcat while logging is enabled; errors are always written.
 */
public final class IceLogger {
    /**
     * Volatile, so a change made on one thread is seen by logging calls on any other thread.
     */
    public static volatile boolean isLoggingEnabled = false;

    private IceLogger() {
    }

    public static void d(String tag, String msg) {
        if (isLoggingEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLoggingEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (isLoggingEnabled) Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /** Level as the camera logger passes it: 0 verbose, 1 info, 2 warning, 3 error. */
    public static void log(int level, String tag, String msg, Throwable t) {
        // Any level outside 0 to 2, negative ones included, is logged as an error, so the flag
        // never drops it.
        switch (level) {
            case 0: d(tag, msg); break;
            case 1: i(tag, msg); break;
            case 2: w(tag, msg, t); break;
            default: e(tag, msg, t); break;
        }
    }
}
