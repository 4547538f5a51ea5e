/*
 * Reads and writes one stored date per reservation id through the DAO. Each DAO call is wrapped in
 * a lazy Rx type, so the database work runs only when the result is subscribed to.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence

import com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db.DormakabaBlacklistDateEntity
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db.DormakabaBlacklistKeyDao
import io.reactivex.Completable
import io.reactivex.Maybe
import org.threeten.bp.LocalDateTime

class DormakabaBlacklistKeyManagerImpl(private val oldKeyDao: DormakabaBlacklistKeyDao) : DormakabaBlacklistKeyManager {
    override fun removeAllKeyDates() = Completable.fromCallable { oldKeyDao.clear() }

    override fun getBlacklistKeyDate(reservationId: String): Maybe<LocalDateTime> {
        // Defer runs the lookup at subscription time. A reservation with no row completes empty
        // instead of emitting an error.
        return Maybe.defer {
            oldKeyDao.findByReservationId(reservationId)
                    ?.dormakabaKeyDate
                    ?.let { Maybe.just(it) }
                    ?: Maybe.empty()
        }
    }

    override fun saveBlacklistKeyDate(reservationId: String, date: LocalDateTime): Completable {
        return Completable.fromCallable {
            oldKeyDao.insert(DormakabaBlacklistDateEntity(reservationId, date))
        }
    }
}
