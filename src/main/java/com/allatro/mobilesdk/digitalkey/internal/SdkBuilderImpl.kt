/*
 * Produces the SDK entry object as a Single: it loads the stored app install or, if none is
 * stored, fetches the logged-in user, creates an install for that user and stores it. The
 * install's id and user id tag a logger that goes, with the key creator factories, into a module
 * for a freshly built component, whose AllatroMobileSdkWithRx is emitted.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.android.logger.Logger
import com.allatro.android.logger.withAppInstallId
import com.allatro.android.logger.withUserId
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.SdkInternalAppInstall
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkComponent
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkModule
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Single

internal class SdkBuilderImpl(
    private val sdkComponentBuilder: AllatroSdkComponent.Builder,
    private val appInstallPersister: AppInstallPersister,
    private val kcsBaseClient: KcsBaseClient,
    private val logger: Logger
) : AllatroMobileSdkWithRx.Companion.SdkBuilder {
    override fun buildSdk(
        fcmToken: String,
        applicationId: String,
        keyCreatorFabrics: List<KeyCreatorFactory>
    ): Single<AllatroMobileSdkWithRx> =
        getOrCreateAppInstall(fcmToken, applicationId)
            .map { appInstall ->
                val logger = logger
                    .withAppInstallId(appInstall.appInstallId)
                    .withUserId(appInstall.userId)

                // Each subscription builds a new component from the shared builder, handing it the
                // tagged logger so the SDK's parts log with the install and user ids.
                sdkComponentBuilder.allatroSdkModule(AllatroSdkModule(
                    keyCreatorFabrics = keyCreatorFabrics,
                    logger = logger
                )).build()
                .allatroMobileSdkWithRx()
            }
            .doOnSuccess { logger.info("SDK successfully created") }
            .doOnError { logger.error("Error during SDK creation: '${it.message}'", it) }

    private fun getOrCreateAppInstall(
        fcmToken: String,
        applicationId: String
    ): Single<AllatroAppInstall> {
        // fromCallable defers the persisted read until subscription and turns an exception from
        // the persister into an error of the Single.
        return Single.fromCallable { appInstallPersister.getAppInstall() }
        .flatMap { appInstall ->
            when (appInstall) {
                is AllatroAppInstall -> {
                    logger.info("We have a persisted app install: $appInstall")
                    Single.just(appInstall)
                }
                AbsentAppInstall -> {
                    // The create call needs the user's id, so the two backend calls run in order;
                    // the install is stored only after creation succeeds, and a created install
                    // that is not an SdkInternalAppInstall makes the cast throw and fails the
                    // Single.
                    logger.info("We don't have a persisted app install - start creation")
                    kcsBaseClient.getCurrentLoggedInUser()
                        .doOnSuccess { user -> logger.info("We got info about the current user: '$user'") }
                        .flatMap { user -> kcsBaseClient.createAppInstall(user.userId, fcmToken, applicationId) }
                        .doOnSuccess { appInstall -> logger.info("AppInstall created: '$appInstall'") }
                        .doOnSuccess { appInstall -> appInstallPersister.setAppInstall(appInstall as SdkInternalAppInstall) }
                }
            }
        }
    }
}
