/*
 * markAsDestroying sets a flag, shouldBeDestroyed reads it, and markAsDestroyed gives a
 * Completable for clearing it.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import io.reactivex.Completable

/**
 * Remembers that a vendor SDK's teardown began and did not finish, so that the next registration
 * first finishes it.
 */
interface LockSdkDestroyPersister {
    fun markAsDestroying()
    fun markAsDestroyed(): Completable
    fun shouldBeDestroyed(): Boolean
}
