/*
 * Abstract reactive lookup, insert and delete operations on reservation meta entries keyed by
 * reservation id.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import io.reactivex.Completable
import io.reactivex.Maybe

abstract class ReservationMetaDao {
    /**
     * RxJava 2 cannot emit null, so a Maybe can signal a missing entry by completing with no
     * value.
     */
    abstract fun getReservationMetaInfo(reservationId: String): Maybe<ReservationMetaEntity>

    abstract fun insert(reservationMeta: ReservationMetaEntity): Completable

    abstract fun delete(reservationId: String): Completable

    abstract fun deleteAll(): Completable
}
