/*
 * Thin static wrappers over the context's default SharedPreferences, which are fetched again on
 * every call. Writes go through apply, so the in-memory value changes at once and the disk write
 * happens later without reporting errors.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the default shared preferences, the same store AppPrefs uses for local times.
 */
public class SharedPrefs {

    private static SharedPreferences prefs(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(final Context context, final String key, final boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(final Context context, final String key, final boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException instead of
     * returning defValue, as SharedPreferences does.
     */
    public static String getString(final Context context, final String key, final String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * A null value removes the key, as Editor.putString does.
     */
    public static void setString(final Context context, final String key, final String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(final Context context, final String key, final int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(final Context context, final String key, final int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Removes every key in the default store, not only the keys written through this class.
     */
    public static void clear(final Context context) {
        prefs(context).edit().clear().apply();
    }
}
