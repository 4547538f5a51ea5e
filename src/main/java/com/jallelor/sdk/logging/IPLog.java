/*
 * Static pass-throughs that send a tag and message unchanged to android.util.Log at debug, info,
 * verbose or warning level; the private constructor prevents instances.
 */
package com.jallelor.sdk.logging;

import android.util.Log;

/**
 * The SDK's log, written to the platform log.
 */
public final class IPLog {
    private IPLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
