/*
 * Each task state is keyed by a reservation id together with an OperationType, so the check-in and
 * check-out of one reservation are kept apart. Reads come as a Single, observation as an
 * Observable, and clear as a Completable.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/** State of the check-in and check-out tasks per reservation, kept across starts. */
internal interface MobileCheckInCheckOutStatePersister {
    fun getTaskState(reservationId: String, type: OperationType): Single<PersistedState>
    fun saveTaskState(reservationId: String, state: PersistedState, operationType: OperationType)
    fun observeTaskState(reservationId: String, type: OperationType): Observable<PersistedState>
    fun removeTaskState(reservationId: String, type: OperationType): Boolean
    fun clear(): Completable
}
