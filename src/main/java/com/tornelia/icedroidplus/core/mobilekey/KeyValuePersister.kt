/*
 * Contract for a typed key/value store. Each getter takes the value to return when the key is
 * absent, and remove deletes a key so that later reads get their defaults again.
 */
package com.tornelia.icedroidplus.core.mobilekey

/**
 * Small typed key/value store of the mobile-key flow (flow state, flags, SDK parameters).
 */
interface KeyValuePersister {
    fun getInt(key: String, defaultValue: Int): Int
    fun putInt(key: String, value: Int)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)

    fun getString(key: String, defaultValue: String): String
    fun putString(key: String, value: String)

    fun remove(key: String)
}
