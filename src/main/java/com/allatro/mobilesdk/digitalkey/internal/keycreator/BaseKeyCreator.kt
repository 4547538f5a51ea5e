/*
 * Builds a digital key for a reservation: the vendor SDK initialization runs first, then a locally
 * stored key is reused if the subclass confirms it is still available. Otherwise the backend
 * creates a key, which is polled until the subclass reports it synced, then activated and saved.
 * Subclasses supply the lock type, the local availability check, the backend sync step and the
 * conversion into the returned key object. createKey writes the api client and app install into
 * fields that the deferred initializer reads, so those fields are always set before it subscribes.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.api.models.toAllatroKey
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit

internal abstract class BaseKeyCreator<out T : VendorSdkInitializer>(
    val sdkInitializer: T,
    val logger: Logger,
    private val ioScheduler: Scheduler = Schedulers.io(),
    private val timerScheduler: Scheduler = Schedulers.computation()
) : KeyCreator {

    companion object {
        /**
         * Polling makes at most 12 sync attempts, the first immediately and each later one 5
         * seconds after the previous finished, so about 55 seconds of delay in total.
         */
        private const val KEY_POLLING_MAX_ATTEMPTS = 12L
        private const val KEY_POLLING_DELAY = 5L
    }

    abstract val lockType: AllatroLockType

    private lateinit var apiClient: KeyCreatorApiClient
    private lateinit var appInstall: AllatroAppInstall

    // Shared so that concurrent key creations run the vendor SDK initialization only once
    private val initializerCompletable: Completable =
        Completable.defer { sdkInitializer.initialize(apiClient, appInstall) }.toObservable<Any>().share().ignoreElements()

    /**
     * Hook run only when no usable saved key exists, just before the backend is asked to create
     * one; the default does nothing.
     */
    open fun prepareKeyGeneration(reservation: AllatroReservation): Completable = Completable.complete()

    override fun createKey(
        reservation: AllatroReservation,
        apiClient: KeyCreatorApiClient,
        appInstall: AllatroAppInstall,
        keyManager: KeyManager,
        logger: Logger
    ): Single<DigitalKeyWithRx> {
        logger.info("$lockType: Key creator started key creation for reservationId: ${reservation.id}")

        // switchIfEmpty fires both when nothing is stored and when the stored key failed the
        // availability check. Single.defer keeps prepareKeyGeneration from being called at all
        // when a saved key is found.
        return getInitializer(apiClient, appInstall)
            .andThen(getSavedKey(reservation, keyManager))
            .switchIfEmpty(
                Single.defer {
                    prepareKeyGeneration(reservation).andThen(generateKey(reservation, apiClient, appInstall, keyManager))
                }
            )
            .map { toDigitalKey(it, keyManager, reservation) }
    }

    private fun getInitializer(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
        // Assigned before returning so the deferred initializer sees these values; with
        // overlapping calls, the last caller's values are the ones used.
        this.apiClient = apiClient
        this.appInstall = appInstall
        return initializerCompletable
    }

    /**
     * filter turns a false availability result into an empty Maybe, so an unavailable saved key is
     * treated like a missing one.
     */
    private fun getSavedKey(reservation: AllatroReservation, keyManager: KeyManager): Maybe<AllatroKey> = keyManager
        .getKey(reservation.id)
        .flatMap { savedKey ->
            isKeyAvailableLocally(savedKey.keyId, reservation).filter { it }.map { savedKey }
        }

    private fun generateKey(
        reservation: AllatroReservation,
        apiClient: KeyCreatorApiClient,
        appInstall: AllatroAppInstall,
        keyManager: KeyManager
    ): Single<AllatroKey> = apiClient.createKey(reservation.id, reservation.locationId, appInstall)
        .doOnSubscribe { logger.info("$lockType: Try to generate new key for reservationId: ${reservation.id}") }
        .flatMap { keyCreationInfo ->
            val key = keyCreationInfo.toAllatroKey()
            // Activation and saving run only after polling succeeds. The value returned is the key
            // converted before polling, not anything polling produced.
            pollKey(keyCreationInfo, reservation)
                .observeOn(ioScheduler)
                .flatMapCompletable { apiClient.activateKey(keyCreationInfo) }
                .doOnComplete { logger.info("$lockType: Key has been activated") }
                .andThen(keyManager.saveKey(key))
                .toSingle { key }
        }

    abstract fun isKeyAvailableLocally(keyId: String, reservation: AllatroReservation): Single<Boolean>

    abstract fun toDigitalKey(
        allatroKey: AllatroKey,
        keyManager: KeyManager,
        reservation: AllatroReservation
    ): DigitalKeyWithRx

    internal fun pollKey(keyCreationInfo: AllatroKeyCreationInfo, reservation: AllatroReservation): Single<Boolean> {
        logger.info("$lockType: Start keys list polling")

        // After each completed sync, repeatWhen resubscribes with the delay and take caps the
        // attempts. The first true result ends polling; twelve false results leave firstOrError
        // with nothing, giving NoSuchElementException.
        return syncKeyWithBackend(keyCreationInfo, reservation)
            .repeatWhen { handler -> handler.delay(KEY_POLLING_DELAY, TimeUnit.SECONDS, timerScheduler) }
            .take(KEY_POLLING_MAX_ATTEMPTS)
            .filter { it } // filter only true
            .firstOrError()
            .doOnSuccess { logger.info("$lockType: Got a key for reservationId: ${reservation.id}") }
            .doOnError {
                if (it is NoSuchElementException) {
                    logger.error("$lockType: Polling of key was finished unsuccessfully - key list is empty")
                } else {
                    logger.error("$lockType: Error during key polling", it)
                }
            }
    }

    /**
     * Called once per polling attempt; true means the key is ready to activate.
     */
    abstract fun syncKeyWithBackend(
        keyCreationInfo: AllatroKeyCreationInfo,
        reservation: AllatroReservation
    ): Single<Boolean>
}
