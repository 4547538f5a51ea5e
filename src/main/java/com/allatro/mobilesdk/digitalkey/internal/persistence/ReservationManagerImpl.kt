/*
 * Supplies reservations cache-first. On a DAO hit, getReservation returns the stored copy at once
 * and starts a background server refresh. On a miss it fetches from the server, and each
 * successful fetch is written to the DAO through doOnSuccess. The refresh runs on ioScheduler and
 * its result is only logged, so callers may get stale data that later calls see updated.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.ReservationDao
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.ReservationEntity
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class ReservationManagerImpl(
    private val reservationDao: ReservationDao,
    private val kcsBaseClient: KcsBaseClient,
    private val logger: Logger,
    private val ioScheduler: Scheduler = Schedulers.io()
) : ReservationManager {

    /**
     * Every Single built here saves the fetched reservation on success, both on the miss path and
     * in the refresh; on error nothing is stored.
     */
    private fun reservationFromServerObservable(reservationId: String): Single<AllatroReservation> {
        return kcsBaseClient.getReservation(reservationId)
            .doOnSuccess { reservation ->
                reservationDao.insertAll(
                    ReservationEntity(
                        reservation.id,
                        reservation.externalReservationId,
                        reservation.locationId,
                        reservation.lockType
                    )
                )
            }
    }

    private fun updateReservation(reservationId: String) {
        // The returned Disposable is dropped, so no caller can cancel the refresh.
        reservationFromServerObservable(reservationId).subscribeOn(ioScheduler)
            .subscribe({
                logger.info("Reservation '$reservationId' is saved/updated")
            }, { error ->
                logger.error("Error during save/update of reservation '$reservationId'", error)
            })
    }

    override fun getReservation(reservationId: String): Single<AllatroReservation> {
        // Wraps a possibly missing stored reservation so it can be emitted by the Single
        data class Optional(val reservation: ReservationEntity?)

        // fromCallable defers the DAO lookup until subscription and runs it on the caller's
        // scheduler.
        return Single.fromCallable { Optional(reservationDao.getReservationById(reservationId)) }
            .flatMap {
                if (it.reservation != null) {
                    logger.info("We already have stored reservation '$reservationId'")
                    // Fires on every subscription that finds a stored row; the cached value is
                    // emitted without waiting for the refresh.
                    updateReservation(reservationId)
                    Single.just(
                        AllatroReservation(
                            it.reservation.reservationId,
                            it.reservation.externalReservationId,
                            it.reservation.locationId,
                            it.reservation.lockType
                        )
                    )
                } else {
                    logger.info("We don't have stored reservation '$reservationId' - get from server")
                    // This fetch has no subscribeOn of its own, so it follows the outer chain's
                    // scheduler.
                    reservationFromServerObservable(reservationId)
                }
            }
    }

    override fun removeAllReservations(): Completable {
        // The DAO clear runs only when the returned Completable is subscribed.
        return Completable.fromAction { reservationDao.clear() }
    }
}
