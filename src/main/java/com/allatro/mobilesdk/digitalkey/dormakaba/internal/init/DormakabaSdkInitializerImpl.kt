/*
 * Connects the Dormakaba lock SDK to the shared vendor initializer flow, passing every operation
 * on to DormakabaSdkInitWrapper. Starting the SDK subscribes on the main-thread scheduler and then
 * moves downstream work to the io scheduler before it checks BLE support. Registration fetches a
 * token through the API client, then starts and finishes the wrapper registration in that order.
 * The base class's started and finished actions fire after each step.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.init

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseVendorSdkInitializer
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersister
import com.telmerex.mobile.sdk.api.exception.TelmerexMobileSdkException
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class DormakabaSdkInitializerImpl(
        internal val sdkInitWrapper: DormakabaSdkInitWrapper,
        logger: Logger,
        lockSdkDestroyPersister: LockSdkDestroyPersister,
        private val mainThreadScheduler: Scheduler = AndroidSchedulers.mainThread(),
        private val ioThread: Scheduler = Schedulers.io()
) : BaseVendorSdkInitializer(logger, lockSdkDestroyPersister) {
    override val lockType = AllatroLockType.DORMAKABA

    /**
     * The getter can throw TelmerexMobileSdkException; the annotation declares this for Java
     * callers.
     */
    @get:Throws(TelmerexMobileSdkException::class)
    override val isSdkStarted get() = sdkInitWrapper.isSdkStarted()

    /**
     * The wrapper start is subscribed on the main thread. Because of observeOn, the BLE support
     * check that follows through andThen is subscribed on the io scheduler. If the start fails,
     * the BLE check never runs.
     */
    override fun startSdk(): Completable {
        return sdkInitWrapper
                .startSdk()
                .subscribeOn(mainThreadScheduler)
                .observeOn(ioThread)
                .andThen(sdkInitWrapper.checkIfBleIsSupported())
    }

    @get:Throws(TelmerexMobileSdkException::class)
    override val isRegisteredToBackend: Boolean get() = sdkInitWrapper.isRegisteredToBackend()

    override fun postRegistration() = sdkInitWrapper.activateBleInterface()

    override fun performDestroy(): Completable = sdkInitWrapper.destroy()

    /**
     * If the token fetch fails, no registration step runs. finishRegistration receives the fetched
     * token, and the finished action fires only when both wrapper steps complete.
     */
    override fun performRegistration(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
        return apiClient.getDormakabaToken(appInstall)
                .doOnSuccess { logger.info("Dormakaba SDK token is fetched from Allatro Cloud") }
                .flatMapCompletable {
                    sdkInitWrapper
                            .startRegistration(appInstall)
                            .doOnComplete(registrationStartedAction(lockType, appInstall))
                            .andThen(sdkInitWrapper.finishRegistration(it))
                            .doOnComplete(registrationFinishedAction(lockType, appInstall))
                }
    }
}
