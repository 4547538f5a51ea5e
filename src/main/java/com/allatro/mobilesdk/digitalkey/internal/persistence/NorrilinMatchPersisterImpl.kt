/*
 * Keeps one rx-preferences Preference for each reservation and MatchType pair, created on first
 * saveTaskState or observeTaskState and cached in keyToPreferenceMap. getTaskState,
 * removeTaskState and clear act only on pairs already in that cache, so one of those two calls
 * must come first for a pair to be seen. Observers are fed from the stored preference, so a later
 * saveTaskState reaches them.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

internal class NorrilinMatchPersisterImpl(
    private val rxPreferences: RxSharedPreferences,
    private val converter: GsonPreferenceConverter<NorrilinPersistedState>
) : NorrilinMatchPersister {
    /**
     * Keys come from asMapKey; entries are added by save and observe and dropped by remove and
     * clear.
     */
    private val keyToPreferenceMap: MutableMap<String, Preference<NorrilinPersistedState>> = mutableMapOf()

    override fun getTaskState(reservationId: String, type: MatchType): Single<NorrilinPersistedState> {
        return Single.fromCallable {
            val key = asMapKey(reservationId, type)

            // An uncached pair yields NotStarted without touching preferences; the lookup runs at
            // subscription time, not when the Single is built.
            keyToPreferenceMap[key]?.get() ?: NorrilinPersistedState.NotStarted
        }
    }

    override fun saveTaskState(reservationId: String, state: NorrilinPersistedState, type: MatchType) {
        val key = asMapKey(reservationId, type)
        if (keyToPreferenceMap[key] == null) {
            // The default handed to getObject is the state being saved, which set() overwrites at
            // once.
            keyToPreferenceMap[key] = rxPreferences.getObject(key, state, converter)
        }
        keyToPreferenceMap[key]!!.set(state)
    }

    override fun observeTaskState(reservationId: String, type: MatchType): Observable<NorrilinPersistedState> {
        val key = asMapKey(reservationId, type)
        if (keyToPreferenceMap[key] == null) {
            keyToPreferenceMap[key] = rxPreferences.getObject(key, NorrilinPersistedState.NotStarted, converter)
        }
        // distinctUntilChanged drops repeated equal states: objects compare by class and tag,
        // Started by its fields.
        return keyToPreferenceMap[key]!!.asObservable().distinctUntilChanged()
    }

    override fun removeTaskState(reservationId: String, type: MatchType): Boolean {
        val key = asMapKey(reservationId, type)
        val state = keyToPreferenceMap[key]?.get()
        // NotStarted, Started or uncached pairs return false and are kept.
        return if (state == NorrilinPersistedState.Completed || state == NorrilinPersistedState.Error) {
            // Dropping the map entry and deleting the stored value together keeps the cache and
            // storage in step.
            keyToPreferenceMap.remove(key)?.delete()
            true
        } else {
            false
        }
    }

    override fun clear(): Completable {
        return Completable.fromAction {
            // Only cached pairs have their stored values deleted.
            keyToPreferenceMap.values.forEach { it.delete() }
            keyToPreferenceMap.clear()
        }
    }

    private fun asMapKey(reservationId: String, matchType: MatchType): String {
        // Joins the reservation ID and MatchType's string form with a comma, e.g. "R1" and X give
        // "R1,X".
        return "$reservationId,$matchType"
    }
}
