/*
 * Adds a "lock_type" context entry to a logger, giving each known lock type a fixed display name.
 */
package com.allatro.logging.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

/**
 * Lock types without a fixed name fall back to their toString text.
 */
internal fun Logger.withLockType(lockType: AllatroLockType): Logger =
    extendContext(mapOf("lock_type" to when(lockType) {
        AllatroLockType.ASSA_ABLOY -> "AssaAbloy"
        AllatroLockType.DORMAKABA -> "Dormakaba"
        AllatroLockType.SALTO -> "Salto"
        AllatroLockType.IXVOBEX -> "Ixvobex"
        AllatroLockType.KILT -> "KILT"
        AllatroLockType.MIWA -> "MIWA"
        AllatroLockType.ONITY -> "Onity"
        AllatroLockType.OPEN_KEY -> "OpenKey"
        else -> lockType.toString()
    }))
