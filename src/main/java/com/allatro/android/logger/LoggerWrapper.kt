/*
 * Each call adds one named context key through extendContext and returns a new logger, leaving the
 * receiver as it was.
 */
package com.allatro.android.logger

fun Logger.withTag(tag: String): Logger = extendContext(mapOf("tag" to tag))

fun Logger.withAppInstallId(appInstallId: String): Logger = extendContext(mapOf("app_install_id" to appInstallId))

fun Logger.withUserId(userId: String): Logger = extendContext(mapOf("user_id" to userId))

fun Logger.withReservationId(reservationId: String): Logger = extendContext(mapOf("reservation_id" to reservationId))

/**
 * The context extensions in the static form Java-style callers use.
 */
object LoggerWrapper {
    // @JvmStatic lets Java call LoggerWrapper.withReservationId(logger, id) without going through
    // INSTANCE.
    @JvmStatic
    fun withReservationId(logger: Logger, reservationId: String): Logger = logger.withReservationId(reservationId)
}
