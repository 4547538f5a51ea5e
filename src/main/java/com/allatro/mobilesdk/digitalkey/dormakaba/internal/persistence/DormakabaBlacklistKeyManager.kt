/*
 * The lookup is a Maybe, so a reservation may have no stored date, and removeAllKeyDates clears
 * the dates of every reservation.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence

import io.reactivex.Completable
import io.reactivex.Maybe
import org.threeten.bp.LocalDateTime

/**
 * Per reservation, the date before which the vendor key files no longer count as its key.
 */
interface DormakabaBlacklistKeyManager {
    fun getBlacklistKeyDate(reservationId: String): Maybe<LocalDateTime>
    fun saveBlacklistKeyDate(reservationId: String, date: LocalDateTime): Completable
    fun removeAllKeyDates(): Completable
}
