/*
 * Declares a string-to-string store; KeyManagerImpl calls remove on it with a key's keystore ID.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

interface Keystore {
    fun get(key: String): String?
    fun put(key: String, value: String)
    @Throws(NoSuchAlgorithmException::class)
    fun remove(key: String)
    @Throws(KeyStoreException::class)
    fun clear()
}
