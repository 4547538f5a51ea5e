/*
 * Drives a vendor lock SDK through start, backend registration and teardown, with the vendor work
 * supplied by the abstract hooks. initialize runs three stages in order: it starts the SDK unless
 * it is already started, then registers unless the SDK is already registered and not flagged for
 * destruction, then calls postRegistration. destroy and the registration stage share
 * LockSdkDestroyPersister, which records a teardown as in progress and as finished.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersister
import io.reactivex.Completable

internal abstract class BaseVendorSdkInitializer(
        val logger: Logger,
        private val lockSdkDestroyPersister: LockSdkDestroyPersister)
    : VendorSdkInitializer {

    abstract val lockType: AllatroLockType
    abstract val isSdkStarted: Boolean
    abstract val isRegisteredToBackend: Boolean

    abstract fun startSdk(): Completable
    abstract fun performRegistration(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable
    abstract fun postRegistration(): Completable
    abstract fun performDestroy(): Completable

    /**
     * isSdkStarted is read when initialize is called, not on subscribe. The registration check is
     * deferred, so it sees the state after startSdk has completed.
     */
    override fun initialize(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
        return initializeSdkIfNeeded()
                .andThen(registerToBackendIfNeeded(apiClient, appInstall))
                .andThen(postRegistration())
    }

    override fun destroy(): Completable {
        return Completable.defer {
            logger.info("$lockType: SDK destroying is started")
            // This is recorded before any branch runs. If the SDK is not started, or
            // performDestroy fails, markAsDestroyed never follows and this mark stays in the
            // persister.
            lockSdkDestroyPersister.markAsDestroying()
            when {
                !isSdkStarted -> {
                    logger.info("$lockType: SDK is not started")
                    Completable.complete()
                }
                !isRegisteredToBackend -> {
                    logger.info("$lockType: SDK is not registered")
                    lockSdkDestroyPersister.markAsDestroyed()
                }
                else -> {
                    performDestroy().andThen(lockSdkDestroyPersister.markAsDestroyed())
                }
            }
        }
    }

    private fun initializeSdkIfNeeded() =
            when {
                isSdkStarted -> {
                    logger.info("$lockType: SDK is already initialized")
                    Completable.complete()
                }
                else -> {
                    logger.info("$lockType: Start SDK initializing")
                    startSdk()
                }
            }

    @Suppress("ComplexMethod")
    private fun registerToBackendIfNeeded(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
        return Completable.defer {
            when {
                // An unregistered SDK has nothing to tear down, so any earlier teardown is marked
                // finished before registering.
                !isRegisteredToBackend -> {
                    lockSdkDestroyPersister.markAsDestroyed()
                            .andThen(performRegistration(apiClient, appInstall))
                }
                // The SDK is registered, but the persister reports a teardown that should still
                // happen, so it is destroyed first and then registered again. markAsDestroyed is
                // not called on this path.
                lockSdkDestroyPersister.shouldBeDestroyed() -> {
                    logger.info("$lockType: SDK is not destroyed")
                    performDestroy().andThen(performRegistration(apiClient, appInstall))
                }
                else -> {
                    logger.info("$lockType: SDK is already registered on backend")
                    Completable.complete()
                }
            }
        }
    }
}
