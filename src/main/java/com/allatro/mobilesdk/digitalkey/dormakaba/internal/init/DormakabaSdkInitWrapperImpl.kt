/*
 * Wraps the Telmerex SDK manager behind Rx Completables for starting the SDK, registering the
 * wallet with the backend, preparing BLE and unregistering. The SDK reports registration and
 * unregister results through callbacks rather than return values. Each such method therefore
 * registers a RegistrationListener subclass that waits for one event and turns it into completion
 * or a DormakabaSdkError. Registration runs as two calls, startRegistration and
 * finishRegistration, and each one waits for its own done event.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.init

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaSdkError
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaSdkWrapper
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaSettings
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.DormakabaBlacklistKeyManager
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkRegistrationEventListener
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus
import com.telmerex.mobile.sdk.api.types.RfInterface
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

internal class DormakabaSdkInitWrapperImpl(
    private val dormakabaBlacklistKeyManager: DormakabaBlacklistKeyManager,
    private val sdk: TelmerexMobileSdkManager,
    private val settings: DormakabaSettings,
    private val logger: Logger,
) : DormakabaSdkInitWrapper {

    override fun isSdkStarted(): Boolean = sdk.isStarted

    override fun isRegisteredToBackend(): Boolean = sdk.isRegisteredToBackend

    /**
     * Each call builds a new wrapper, but every wrapper shares the same sdk and blacklist key
     * manager instances.
     */
    override fun getSdkWrapper(): DormakabaSdkWrapper =
        DormakabaSdkWrapperImpl(
            dormakabaBlacklistKeyManager = dormakabaBlacklistKeyManager,
            telmerexSdk = sdk,
            logger = logger,
        )

    /**
     * Runs on subscription, and the isStarted check means subscribing again after a start only
     * logs instead of starting twice.
     */
    override fun startSdk(): Completable = Completable.fromCallable {
        if (!sdk.isStarted) {
            logger.info("Dormakaba SDK is not started - starting")
            sdk.start(
                settings.walletId,
                settings.walletUserName,
                settings.walletPassword,
                settings.serverUrl,
            )
        } else {
            logger.info("Dormakaba SDK is already started")
        }
    }

    /**
     * defer gives each subscription its own subject and listener, and each subscription sends its
     * own initiateRegistration call.
     */
    override fun startRegistration(appInstall: AllatroAppInstall): Completable = Completable.defer {
        val subject = CompletableSubject.create()
        // Only the start event is overridden, so the finish and unregister events fall through to
        // the base class, which logs them and ignores them.
        val registrationEventListener: TelmerexMobileSdkRegistrationEventListener = object : RegistrationListener(logger) {

            override fun backendRegistrationStartDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {
                if (sdkStatus.isSuccess) {
                    subject.onComplete()
                } else {
                    subject.onError(DormakabaSdkError("Dormakaba registration start failed", sdkStatus))
                }
            }
        }
        // The listener is attached before the request is sent, so a done event that arrives
        // quickly still finds a listener.
        sdk.registerForRegistrationEvents(registrationEventListener)
        // The registration id joins the wallet id and the install id with a dash, for example
        // walletId "w1" and appInstallId "42" give "w1-42"; only BLE is requested, with no
        // confirmation method.
        sdk.initiateRegistration(
            "${settings.walletId}-${appInstall.appInstallId}",
            listOf(RfInterface.BLE),
            LcConfirmationMethod.NONE,
        )
        // doOnEvent fires on both success and error, so the listener is detached after either
        // terminal event.
        subject.doOnEvent { sdk.unregisterForRegistrationEvents(registrationEventListener) }
    }

    override fun finishRegistration(token: String): Completable = Completable.defer {
        val subject = CompletableSubject.create()
        val registrationEventListener: TelmerexMobileSdkRegistrationEventListener = object : RegistrationListener(logger) {

            override fun backendRegistrationFinishedDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {
                if (sdkStatus.isSuccess) {
                    subject.onComplete()
                } else {
                    subject.onError(DormakabaSdkError("Dormakaba registration finish failed", sdkStatus))
                }
            }
        }
        sdk.registerForRegistrationEvents(registrationEventListener)
        sdk.register(token)
        // As in startRegistration, the listener is removed once the finish event completes or
        // fails the subject.
        subject.doOnEvent { sdk.unregisterForRegistrationEvents(registrationEventListener) }
    }

    /**
     * Completes without doing anything when BLE is unsupported or already active.
     */
    override fun activateBleInterface(): Completable = Completable.fromAction {
        if (sdk.isRfInterfaceSupported(RfInterface.BLE) && !sdk.isRfInterfaceActive(RfInterface.BLE)) {
            sdk.activateRfInterface(RfInterface.BLE)
        }
    }

    override fun checkIfBleIsSupported(): Completable = Completable.fromAction {
        // The addressing mode is set before the support check, so it stays set even when the check
        // fails.
        sdk.setLcProjectAddressingMode(true)
        if (!sdk.isRfInterfaceSupported(RfInterface.BLE)) {
            // fromAction turns this exception into onError for the subscriber.
            throw IllegalStateException("Dormakaba discovered that BLE is not supported")
        }
    }

    override fun destroy(): Completable = Completable.create { emitter ->
        val registrationEventListener = object : RegistrationListener(logger) {

            // The listener detaches itself first, and it skips emitting when the subscriber has
            // already disposed.
            override fun backendUnregisterDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {
                sdk.unregisterForRegistrationEvents(this)
                if (!emitter.isDisposed) {
                    if (sdkStatus.isSuccess) {
                        emitter.onComplete()
                    } else {
                        emitter.onError(DormakabaSdkError("Dormakaba unregister failed", sdkStatus))
                    }
                }
            }
        }
        sdk.registerForRegistrationEvents(registrationEventListener)
        sdk.unregister()
    }

    /**
     * A no-op base class that logs and ignores all three events, so each subclass overrides only
     * the event it awaits.
     */
    private open class RegistrationListener(private val logger: Logger) : TelmerexMobileSdkRegistrationEventListener {
        override fun backendUnregisterDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {
            logger.info("[IGNORED] Dormakaba ignored backendUnregisterDoneEvent event")
        }

        override fun backendRegistrationFinishedDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {
            logger.info("[IGNORED] Dormakaba ignored backendRegistrationFinishedDoneEvent event")
        }

        override fun backendRegistrationStartDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {
            logger.info("[IGNORED] Dormakaba ignored backendRegistrationStartDoneEvent event")
        }
    }

}
