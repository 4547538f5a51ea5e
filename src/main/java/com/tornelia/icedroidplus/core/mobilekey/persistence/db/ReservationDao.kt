/*
 * Declares reservation storage as RxJava operations. Single and Maybe are used for one-shot reads,
 * Flowable for observing changes, and Completable for writes. Implementations supply the abstract
 * queries, and replaceAll chains two of them on the calling thread.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

abstract class ReservationDao {

    abstract fun getAll(): Single<List<ReservationEntity>>

    abstract fun observeAll(): Flowable<List<ReservationEntity>>

    /**
     * The Maybe lets the result be empty when no reservation has that id.
     */
    abstract fun getById(reservationId: String): Maybe<ReservationEntity>

    abstract fun insert(reservation: ReservationEntity): Completable

    abstract fun insertAll(reservations: List<ReservationEntity>): Completable

    abstract fun update(reservation: ReservationEntity): Completable

    abstract fun delete(reservationId: String): Completable

    abstract fun deleteAll(): Completable

    // Clears the table, then inserts the given reservations, blocking until both finish
    open fun replaceAll(reservations: List<ReservationEntity>) {
        // Deletion is awaited first so it cannot remove the rows inserted next; if the insert then
        // fails, blockingAwait throws and the table stays empty.
        deleteAll().blockingAwait()
        insertAll(reservations).blockingAwait()
    }
}
