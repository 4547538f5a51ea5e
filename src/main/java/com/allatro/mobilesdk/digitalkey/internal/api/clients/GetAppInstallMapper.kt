/*
 * Rebuilds an AllatroAppInstall from a fetched install response, carrying over the known install's
 * user id.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall

import io.reactivex.functions.Function

internal class GetAppInstallMapper(private val appInstall: AllatroAppInstall) : Function<com.allatro.api.v1.AppInstallResponse, AllatroAppInstall> {

    override fun apply(appInstallResponse: com.allatro.api.v1.AppInstallResponse): AllatroAppInstall =
            AllatroAppInstall(
                    userId = appInstall.userId,
                    appInstallId = appInstallResponse.data.id
            )
}
