/*
 * Stores the teardown flag as one boolean per lock type in a private preferences file.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import android.content.Context
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import io.reactivex.Completable

class LockSdkDestroyPersisterImpl(context: Context, lockType: AllatroLockType) : LockSdkDestroyPersister {
    private val preferences = context.getSharedPreferences("allatro_lock_sdk_destroy", Context.MODE_PRIVATE)
    private val key = "destroying_${lockType.name}"

    override fun markAsDestroying() {
        preferences.edit().putBoolean(key, true).apply()
    }

    /**
     * The flag is removed only when the Completable is subscribed; once it is gone,
     * shouldBeDestroyed reads the default false.
     */
    override fun markAsDestroyed(): Completable = Completable.fromAction { preferences.edit().remove(key).apply() }

    override fun shouldBeDestroyed(): Boolean = preferences.getBoolean(key, false)
}
