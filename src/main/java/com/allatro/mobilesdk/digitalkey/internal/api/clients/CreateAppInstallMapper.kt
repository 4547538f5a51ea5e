/*
 * Turns a created app-install response into an AllatroAppInstall, pairing the server-assigned
 * install id with a user id.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall

import io.reactivex.functions.Function

internal class CreateAppInstallMapper(private val userId: String) : Function<com.allatro.api.v1.AppInstallResponse, AllatroAppInstall> {

    override fun apply(appInstall: com.allatro.api.v1.AppInstallResponse): AllatroAppInstall =
            AllatroAppInstall(
                    userId = this.userId,
                    appInstallId = appInstall.data.id
            )
}
