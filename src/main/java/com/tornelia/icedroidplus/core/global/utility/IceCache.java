/*
 * Wraps one private SharedPreferences file named "IceCache" with typed get and put overloads.
 * Every call opens that file through the application context.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent key-value store of the app (one SharedPreferences file).
 */
public final class IceCache {
    public static final String PREFS = "IceCache";

    private IceCache() {
    }

    private static SharedPreferences prefs(Context context) {
        // Because this goes through the application context, every caller reads and writes the
        // same file, whatever context it passes in.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    /**
     * Each getter must match the type the key was stored with; otherwise SharedPreferences throws
     * ClassCastException, for example when a long is read as a boolean.
     */
    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static float get(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get straight afterwards already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
