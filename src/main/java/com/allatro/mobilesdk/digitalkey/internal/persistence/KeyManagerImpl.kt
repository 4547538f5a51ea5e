/*
 * Stores one digital key per reservation in the key DAO and keeps it in step with the server's
 * list of active key IDs. getKey reads the saved row and, when one is found, starts
 * updateKeyStatus in the background. updateKeyStatus calls removeKey when the server no longer
 * lists the saved key ID. removeKey deletes the keystore entry, the key row and the reservation
 * row. Each returned stream subscribes on ioScheduler, which defaults to Schedulers.io() and can
 * be replaced through the constructor.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.allatro.android.logger.Logger
import com.allatro.android.logger.LoggerWrapper
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.getKeystoreId
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.KeyDao
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.KeyEntity
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.ReservationDao
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class KeyManagerImpl(
        private val keyDao: KeyDao,
        private val reservationDao: ReservationDao,
        private val keystore: Keystore,
        private val kcsBaseClient: KcsBaseClient,
        private val appInstallPersister: AppInstallPersister,
        private val logger: Logger,
        private val ioScheduler: Scheduler = Schedulers.io()
) : KeyManager {
    /**
     * Maps the DAO's single result into a one-item Observable, so the work runs only when a
     * subscriber arrives.
     */
    override fun hasKey(reservationId: String): Observable<Boolean> {
        return keyDao.hasEntityForReservationId(reservationId)
                .toObservable()
                .subscribeOn(ioScheduler)
    }

    override fun getKey(reservationId: String): Maybe<AllatroKey> {
        return Maybe.create<AllatroKey> { emitter ->
            logger.info("Try to get saved key")

            // A missing row yields null, which leads to an empty Maybe instead of an error.
            val key: AllatroKey? = keyDao.findByReservationId(reservationId)?.let { keyEntity ->
                AllatroKey(keyEntity.keyId, keyEntity.reservationId)
            }
            if (key != null) {
                logger.info("There is a saved key ID")
                emitter.onSuccess(key)
            } else {
                logger.info("There is no saved key ID")
                // Completing without a value means doOnSuccess below never runs, so no status
                // refresh is started when there is no saved key.
                emitter.onComplete()
            }
        }.doOnSuccess { key ->
            // Refresh the key status in the background once a saved key is found
            updateKeyStatus(key.reservationId)
                    .subscribeOn(ioScheduler)
                    .subscribe({ logger.info("Key '$key' was updated successfully") }){
                        // Refresh failures are only logged; the getKey subscriber has already
                        // received the key and never sees this error.
                        logger.error("Failed to update keys status for reservation: '${key.reservationId}'", it)
                    }
        }.subscribeOn(ioScheduler)
    }

    override fun updateKeyStatus(reservationId: String): Completable {
        LoggerWrapper.withReservationId(logger, reservationId).info("Ask update key status")
        // This lookup runs when updateKeyStatus is called, not when the Completable is subscribed,
        // so a row saved between the call and the subscription is not seen.
        val keyEntity = keyDao.findByReservationId(reservationId)
        return if (keyEntity != null) {
            // Throws ClassCastException inside the stream, failing the Completable, if the
            // persisted install is not a AllatroAppInstall.
            Single.fromCallable { appInstallPersister.appInstall as AllatroAppInstall }
                    .flatMap { appInstall ->
                        kcsBaseClient.getActiveKeyIds(reservationId, appInstall)
                    }.doOnSubscribe { logger.info("Try to update key '$keyEntity'") }
                    .map { activeKeyIds ->
                        activeKeyIds.contains(keyEntity.keyId)
                    }
                    .flatMapCompletable { keyExist ->
                        if (keyExist) {
                            // The saved key ID is still among the active IDs, so nothing changes.
                            Completable.complete()
                        } else {
                            logger.info("Key '$keyEntity' is removed")
                            // For example, active IDs [a, b] and a saved keyId of c lead to the
                            // key being removed.
                            removeKey(reservationId)
                        }
                    }
                    .subscribeOn(ioScheduler)
        } else {
            // With no saved row there is nothing to check, so no network call is made.
            Completable.complete()
        }
    }

    override fun saveKey(key: AllatroKey): Completable {
        return Completable.fromCallable {
            keyDao.insertAll(
                    KeyEntity(
                            reservationId = key.reservationId,
                            keyId = key.keyId
                    )
            )
        }.subscribeOn(ioScheduler)

    }

    override fun removeKey(reservationId: String): Completable {
        return Completable.fromCallable {
            // The keystore entry is removed only when a key row exists, because its ID is derived
            // from that row.
            keyDao.findByReservationId(reservationId)?.let { keyEntity ->
                val key = AllatroKey(keyEntity.keyId, keyEntity.reservationId)
                keystore.remove(key.getKeystoreId())
            }

            // Both deletes run even when no key row was found.
            keyDao.deleteByReservationId(reservationId)
            reservationDao.deleteById(reservationId)
        }.subscribeOn(ioScheduler)
    }

    override fun removeAllKeys(): Completable {
        return Completable.fromAction {
            // Deletes only key rows; keystore entries and reservation rows are left as they are.
            keyDao.clear()
        }.subscribeOn(ioScheduler)
    }
}
