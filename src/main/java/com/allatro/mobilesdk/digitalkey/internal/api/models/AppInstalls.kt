/*
 * Models whether an app install exists, so callers have to handle the absent case in a when.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models

/** The app install of this phone and login, or its absence (none created yet, or deleted). */
sealed class SdkInternalAppInstall

data class AllatroAppInstall(
    val userId: String,
    val appInstallId: String
) : SdkInternalAppInstall()

object AbsentAppInstall : SdkInternalAppInstall()
