/*
 * Supplies the shared OpenKeyManager and tracks whether the SDK needs initializing again.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

import android.app.Application

import com.miviza.sdk.OpenKeyManager

internal interface OpenKeyInstanceProvider {

    fun getInstance(application: Application): OpenKeyManager

    var initializationRequired: Boolean

}
