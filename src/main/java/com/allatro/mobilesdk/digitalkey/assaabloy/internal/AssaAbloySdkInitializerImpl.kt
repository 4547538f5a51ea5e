/*
 * Sets up and runs the vendor mobile keys SDK for one lock type, and exposes each step as an
 * RxJava Completable. startSdk initializes the SDK through the wrapper and then requests
 * application startup. performRegistration fetches an invitation code from the key creator API and
 * hands it to endpoint setup. performDestroy unregisters the endpoint, and updateEndpoint
 * refreshes it. Every callback-based SDK call is wrapped in Completable.create, and each callback
 * checks isDisposed before emitting, so nothing is delivered to a subscriber that has already
 * disposed.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanMode
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseVendorSdkInitializer
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersister
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class AssaAbloySdkInitializerImpl(
    private val assaAbloySettings: AssaAbloySettings,
    private val mobileKeysApi: MobileKeysApiWrapper,
    logger: Logger,
    lockSdkDestroyPersister: LockSdkDestroyPersister,
    private val ioScheduler: Scheduler = Schedulers.io()
) : BaseVendorSdkInitializer(logger, lockSdkDestroyPersister), AssaAbloySdkInitializer {

    /**
     * Built once at construction from the settings, and reused by every startSdk call.
     */
    private val apiConfiguration: ApiConfiguration =
        ApiConfiguration.Builder()
            .setApplicationId(assaAbloySettings.assaAbloyAppId)
            .setApplicationDescription(assaAbloySettings.assaAbloyAppDescription)
            .build()

    override val lockType: AllatroLockType
        get() = AllatroLockType.ASSA_ABLOY


    /**
     * Reflects only the wrapper's initialized flag, so it can be true even when application
     * startup later failed.
     */
    public override val isSdkStarted: Boolean
        get() = mobileKeysApi.isInitialized


    public override fun startSdk(): Completable {
        // The first callable is subscribed on the main thread. Because of observeOn, its
        // completion is delivered on ioScheduler, so the concatenated startup callable runs on
        // that scheduler only after initialization has finished.
        return Completable
            .fromCallable {
                val serviceCodes = assaAbloySettings.defaultLockServiceCodes
                // Passes no opening triggers and spreads the configured service codes as varargs.
                // For example, a list of two codes becomes two trailing arguments.
                val scanConfiguration =
                    ScanConfiguration.Builder(emptyArray<OpeningTrigger>(), *serviceCodes.toTypedArray())
                        .setAllowBackgroundScanning(true)
                        .build()


                // The scan mode is set on the already built configuration, before that
                // configuration is passed to initialize.
                scanConfiguration?.scanMode = ScanMode.OPTIMIZE_PERFORMANCE


                mobileKeysApi.initialize(apiConfiguration, scanConfiguration)

                logger.info("AssaAbloy SDK Initialization done")
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(ioScheduler)
            .concatWith(
                Completable.fromCallable {
                    // The startup outcome is only logged. This Completable finishes once the
                    // request returns, so a failed startup does not fail startSdk.
                    mobileKeysApi.getMobileKeys().applicationStartup(
                        object : MobileKeysCallback {
                            public override fun handleMobileKeysTransactionCompleted() {
                                logger.info("MobileKeys application startup completed")
                            }

                            public override fun handleMobileKeysTransactionFailed(exception: MobileKeysException) {
                                logger.error("MobileKeys application startup failed", exception)
                            }
                        }
                    )
                }
            )
    }


    /**
     * Reading this property can throw MobileKeysException from the SDK.
     */
    @get:Throws(MobileKeysException::class)
    public override val isRegisteredToBackend: Boolean
        get() = mobileKeysApi.getMobileKeys().isEndpointSetupComplete()


    /**
     * Endpoint setup starts only after the invitation code arrives. An error from either the fetch
     * or the setup terminates the returned Completable.
     */
    public override fun performRegistration(
        apiClient: KeyCreatorApiClient,
        appInstall: AllatroAppInstall
    ): Completable {
        logger.info("Start AssaAbloy endpoint setup")

        return apiClient
            .getAssaAbloyInvitationCode(appInstall)
            .doOnSuccess { logger.info("Got AssaAbloy invitation code") }
            .flatMapCompletable { invitationCode -> setupEndpoint(invitationCode) }
    }


    /**
     * No extra work is needed after registration, so this completes at once.
     */
    public override fun postRegistration(): Completable {
        return Completable.complete()
    }


    /**
     * Completes or fails only when the SDK calls back from unregisterEndpoint, and the result is
     * observed on ioScheduler.
     */
    public override fun performDestroy(): Completable {
        return Completable
            .create { emitter ->
                mobileKeysApi.getMobileKeys().unregisterEndpoint(
                    object : MobileKeysCallback {
                        public override fun handleMobileKeysTransactionCompleted() {
                            if (!emitter.isDisposed) {
                                emitter.onComplete()
                            }
                        }

                        public override fun handleMobileKeysTransactionFailed(
                            error: MobileKeysException?
                        ) {
                            if (!emitter.isDisposed) {
                                // A failure callback can arrive with a null error, so a generic
                                // RuntimeException is emitted instead and the subscriber still
                                // gets onError.
                                if (error != null) {
                                    emitter.onError(error)
                                } else {
                                    emitter.onError(RuntimeException("Error during AssaAbloy SDK unregistering"))
                                }
                            }
                        }
                    }
                )
            }
            .observeOn(ioScheduler)
    }

    /**
     * Uses a default EndpointSetupConfiguration. The Completable stays pending until the SDK calls
     * back; a failure passes the SDK's exception unchanged.
     */
    private fun setupEndpoint(invitationCode: String): Completable {
        return Completable
            .create { emitter ->
                logger.info("Submitting invitation code to AssaAbloy SDK")
                val mobileKeysCallback: MobileKeysCallback =
                    object : MobileKeysCallback {
                        public override fun handleMobileKeysTransactionCompleted() {
                            if (!emitter.isDisposed) {
                                logger.info("MobileKeys transaction completed")
                                emitter.onComplete()
                            }
                        }

                        public override fun handleMobileKeysTransactionFailed(exception: MobileKeysException) {
                            if (!emitter.isDisposed) {
                                logger.info("MobileKeys transaction failed")
                                emitter.onError(exception)
                            }
                        }
                    }

                mobileKeysApi.getMobileKeys().endpointSetup(
                    mobileKeysCallback,
                    invitationCode,
                    EndpointSetupConfiguration.Builder().build()
                )
            }
            .observeOn(ioScheduler)
    }

    public override fun updateEndpoint(): Completable {
        return Completable
            .create { emitter ->
                val callback =
                    object : MobileKeysCallback {
                        public override fun handleMobileKeysTransactionCompleted() {
                            if (!emitter.isDisposed) {
                                logger.info("AssaAbloy endpoint update is done")
                                emitter.onComplete()
                            }
                        }

                        public override fun handleMobileKeysTransactionFailed(exception: MobileKeysException) {
                            if (!emitter.isDisposed) {
                                logger.error("AssaAbloy endpoint update is failed", exception)
                                emitter.onError(exception)
                            }
                        }
                    }
                // Exceptions thrown synchronously by endpointUpdate are turned into onError here.
                // Results that come later arrive only through the callback.
                try {
                    logger.info("Submit AssaAbloy endpoint update")
                    mobileKeysApi.getMobileKeys().endpointUpdate(callback)
                    logger.info("AssaAbloy endpoint update is submitted")
                } catch (e: Exception) {
                    logger.error("AssaAbloy endpoint update exception", e)
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            }
            .observeOn(ioScheduler)
    }
}
