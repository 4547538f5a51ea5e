package com.allatro.mobilesdk.digitalkey.dormakaba.internal.init

import android.util.Log
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.functions.Action

/**
 * One tag for both lines, so they can be filtered together.
 */
private const val TAG = "VendorRegistration"

/** Marks that the vendor SDK's registration of this app install has started. */
internal fun registrationStartedAction(lockType: AllatroLockType, appInstall: AllatroAppInstall) = Action {
    // Each call builds an Action that, whenever it runs, writes one info line to the Android log
    // naming the lock type and app install id; nothing else is recorded or changed.
    Log.i(TAG, "$lockType: registration of app install ${appInstall.appInstallId} started")
}

/** Marks that the vendor SDK's registration of this app install has finished. */
internal fun registrationFinishedAction(lockType: AllatroLockType, appInstall: AllatroAppInstall) = Action {
    Log.i(TAG, "$lockType: registration of app install ${appInstall.appInstallId} finished")
}
