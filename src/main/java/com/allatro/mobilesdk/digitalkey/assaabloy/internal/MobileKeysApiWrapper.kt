/*
 * Interface over the mobile keys SDK calls, so callers use it through an object passed to them.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/** The calls made on the mobile keys SDK: its state, its key store, and reader scanning for one key. */
internal interface MobileKeysApiWrapper {
    val isInitialized: Boolean

    fun getMobileKeys(): MobileKeys

    /**
     * Both configurations are given together, in one call.
     */
    fun initialize(apiConfiguration: ApiConfiguration, scanConfiguration: ScanConfiguration)

    /**
     * Scans for the one key id given; a failure to start throws MobileKeysException.
     */
    @Throws(MobileKeysException::class)
    fun startScanning(keyId: String)

    fun stopScanning()
}
