/*
 * Stores each reservation's check-in/check-out task state in shared preferences through
 * RxSharedPreferences, with one converter-backed preference per reservation id and operation type.
 * saveTaskState and observeTaskState create a preference the first time they see a key and cache
 * it in keyToPreferenceMap. getTaskState, removeTaskState and clear only see preferences already
 * in that map, so a stored value is reached only after one of those two calls has registered its
 * key.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

internal class MobileCheckInCheckOutStatePersisterImpl(
    private val rxPreferences: RxSharedPreferences,
    private val converter: GsonPreferenceConverter<PersistedState>
) : MobileCheckInCheckOutStatePersister {

    private val keyToPreferenceMap = mutableMapOf<String, Preference<PersistedState>>()

    override fun getTaskState(
        reservationId: String,
        type: OperationType
    ): Single<PersistedState> {
        return Single.fromCallable {
            // A key never registered in this instance yields NotStarted, even if a value is stored
            // for it.
            keyToPreferenceMap[asMapKey(reservationId, type)]?.get()
                ?: PersistedState.NotStarted
        }
    }

    override fun saveTaskState(
        reservationId: String,
        state: PersistedState,
        type: OperationType
    ) {
        val mapKey = asMapKey(reservationId, type)
        // The passed state is only the default used when the preference is first created; set then
        // writes it in every case.
        keyToPreferenceMap[mapKey] = keyToPreferenceMap[mapKey]
            ?: rxPreferences.getObject(mapKey, state, converter)
        keyToPreferenceMap[mapKey]!!.set(state)
    }

    override fun observeTaskState(
        reservationId: String,
        type: OperationType
    ): Observable<PersistedState> {
        val mapKey = asMapKey(reservationId, type)
        keyToPreferenceMap[mapKey] = keyToPreferenceMap[mapKey]
            ?: rxPreferences.getObject(mapKey, PersistedState.NotStarted, converter)
        // distinctUntilChanged relies on PersistedState equality, so Started values repeat only
        // when startTime and taskId both match.
        return keyToPreferenceMap[mapKey]!!.asObservable().distinctUntilChanged()
    }

    override fun removeTaskState(reservationId: String, type: OperationType): Boolean {
        val mapKey = asMapKey(reservationId, type)
        // Only Completed or Error counts as removable; NotStarted, Started or an unregistered key
        // returns false and keeps the preference.
        val isRemoved = keyToPreferenceMap[mapKey]?.get()?.let {
            return@let when (it) {
                is PersistedState.Completed,
                is PersistedState.Error,
                -> true

                else -> false
            }
        } ?: false

        if (isRemoved) {
            keyToPreferenceMap.remove(mapKey)?.delete()
        }

        return isRemoved
    }

    override fun clear(): Completable {
        return Completable.fromAction {
            // Deletes only preferences registered in this instance's map; keys never touched since
            // creation stay stored.
            keyToPreferenceMap.values.forEach { preference ->
                preference.delete()
            }
            keyToPreferenceMap.clear()
        }
    }

    private fun asMapKey(reservationId: String, operationType: OperationType): String {
        return "$reservationId,$operationType"
    }
}
