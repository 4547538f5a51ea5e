/*
 * Builds a key creator from a context, keystore, logger and backend environment, for one lock
 * type.
 */
package com.allatro.mobilesdk.digitalkey

import android.content.Context
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore

interface KeyCreatorFactory {
    fun buildKeyCreator(
        context: Context,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment
    ): KeyCreator

    /**
     * The lock type this factory's key creators serve.
     */
    val lockType: AllatroLockType
}
