/*
 * Key-value store over one private SharedPreferences file; get returns null for a missing key.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import android.content.Context
import com.allatro.android.logger.Logger

/** Keeps key material in the SDK's private preferences file. */
internal class KeystoreImpl(context: Context, private val logger: Logger) : Keystore {
    private val preferences = context.getSharedPreferences("allatro_keystore", Context.MODE_PRIVATE)

    override fun get(key: String): String? = preferences.getString(key, null)

    override fun put(key: String, value: String) {
        // apply() changes the in-memory preferences at once and writes to disk asynchronously, so
        // a get that follows already sees the new value.
        preferences.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        logger.debug("Remove '$key' from the keystore")
        preferences.edit().remove(key).apply()
    }

    override fun clear() {
        logger.debug("Clear the keystore")
        preferences.edit().clear().apply()
    }
}
