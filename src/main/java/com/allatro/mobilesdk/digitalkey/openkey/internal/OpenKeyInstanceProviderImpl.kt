/*
 * Lazily creates one OpenKeyManager, initialized with the application and the configured UUID, and
 * reuses it on later calls.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

import android.app.Application

import com.allatro.mobilesdk.digitalkey.openkey.OpenKeySdkConfig
import com.miviza.sdk.OpenKeyManager

internal object OpenKeyInstanceProviderImpl : OpenKeyInstanceProvider {

    private var openKeyManager: OpenKeyManager? = null

    /**
     * Starts as true; OpenKeyOpener clears it after a successful preparation and sets it again on
     * failure.
     */
    override var initializationRequired = true

    @Synchronized
    override fun getInstance(application: Application): OpenKeyManager {
        if (openKeyManager == null) {
            // A freshly created manager still needs initialize, so the flag is reset here.
            initializationRequired = true
            openKeyManager = OpenKeyManager.getInstance().apply {
                init(application, OpenKeySdkConfig.uuid.toString())
            }
        }
        return requireNotNull(openKeyManager)
    }
}
