package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Utility to persist and retrieve keys based on their reservation ID.
 */
interface KeyManager {
  /**
   * Persists a key. This MUST delete any previous keys with the key's reservation ID.
   *
   * @return A Completable that will complete on success, or error if the key cannot be saved.
   */
  fun saveKey(key: AllatroKey): Completable

  /**
   * @return an Observable of whether the device has a key for the given reservation ID.
   */
  fun hasKey(reservationId: String): Observable<Boolean>

  /**
   * @return a potential matching [AllatroKey] for the provided reservation ID. If no key is found,
   * the [Maybe] will simply complete.
   */
  fun getKey(reservationId: String): Maybe<AllatroKey>

  /**
   * Removes the key for the provided reservation ID.
   */
  fun removeKey(reservationId: String): Completable

  /**
   * Updates the status of the key for the provided reservation ID.
   */
  fun updateKeyStatus(reservationId: String): Completable

  /**
   * Removes *ALL KEYS*. Use with caution.
   */
  fun removeAllKeys(): Completable
}
