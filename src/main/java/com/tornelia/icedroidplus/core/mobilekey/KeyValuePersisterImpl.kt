/*
 * Passes each call straight to the given SharedPreferences. Every write opens its own editor and
 * applies it, so reads see the value at once while the disk write finishes in the background.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.SharedPreferences

/**
 * [KeyValuePersister] over one SharedPreferences file; writes are applied at once.
 */
class KeyValuePersisterImpl(private val prefs: SharedPreferences) : KeyValuePersister {
    override fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    override fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * The elvis operator keeps the return type non-null even when the platform method gives null.
     */
    override fun getString(key: String, defaultValue: String): String =
        prefs.getString(key, defaultValue) ?: defaultValue

    override fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    override fun remove(key: String) = prefs.edit().remove(key).apply()
}
