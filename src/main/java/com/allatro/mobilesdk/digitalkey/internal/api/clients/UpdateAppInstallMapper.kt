/*
 * Maps an app-install update response into an AllatroAppInstall, keeping the current install's
 * user id and taking the install id from the response.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall

import io.reactivex.functions.Function

internal class UpdateAppInstallMapper(private val currentAppInstall: AllatroAppInstall) : Function<com.allatro.api.v1.AppInstallResponse, AllatroAppInstall> {

    override fun apply(appInstall: com.allatro.api.v1.AppInstallResponse): AllatroAppInstall =
        AllatroAppInstall(
            userId = this.currentAppInstall.userId,
            appInstallId = appInstall.data.id
        )
}
