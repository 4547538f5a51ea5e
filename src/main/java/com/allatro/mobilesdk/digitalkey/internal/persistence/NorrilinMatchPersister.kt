/*
 * Contract for persisting task state for each reservation and MatchType pair, with saving done
 * synchronously and reads exposed as Rx types.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

internal interface NorrilinMatchPersister {
    fun getTaskState(reservationId: String, type: MatchType): Single<NorrilinPersistedState>
    fun saveTaskState(reservationId: String, state: NorrilinPersistedState, type: MatchType)
    fun observeTaskState(reservationId: String, type: MatchType): Observable<NorrilinPersistedState>
    /**
     * The implementation returns true only when a Completed or Error state was found and deleted.
     */
    fun removeTaskState(reservationId: String, type: MatchType): Boolean
    fun clear(): Completable
}
