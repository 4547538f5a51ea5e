/*
 * Wraps the AssaAbloy MobileKeysApi singleton behind MobileKeysApiWrapper, mostly by delegation.
 * Its own logic is a scan start that narrows the scan to one key's card number and attaches the
 * custom opening trigger. startScanning expects the key list to already hold a key matching the
 * id.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import android.content.Context

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.allatro.android.logger.Logger

internal class MobileKeysApiWrapperImpl(
    val context: Context,
    val openingTrigger: CustomOpeningTrigger,
    val logger: Logger
) : MobileKeysApiWrapper {

    private val mobileKeysApi = MobileKeysApi.getInstance()

    override val isInitialized: Boolean get() = mobileKeysApi.isInitialized

    override fun getMobileKeys(): MobileKeys = mobileKeysApi.getMobileKeys()

    override fun initialize(
        apiConfiguration: ApiConfiguration,
        scanConfiguration: ScanConfiguration
    ) = mobileKeysApi.initialize(context, apiConfiguration, scanConfiguration)

    @Throws(MobileKeysException::class)
    override fun startScanning(keyId: String) {
        // first() throws NoSuchElementException when no key label shares the id's first six
        // characters.
        val key = mobileKeysApi.mobileKeys.listMobileKeys().first(aahKeyFilter(keyId))
        // Replaces any earlier service codes with just this key's card number.
        mobileKeysApi.readerConnectionController.scanConfiguration.lockServiceCodes =
            intArrayOf(key.cardNumber.toInt())
        // Watch for openings initiated by tap
        mobileKeysApi.readerConnectionController.scanConfiguration.rootOpeningTrigger.add(
            openingTrigger
        )
        mobileKeysApi.readerConnectionController.startScanning()
        // HCE is enabled after scanning starts; stopScanning disables it before stopping the scan.
        mobileKeysApi.readerConnectionController.enableHce()
    }

    override fun stopScanning() {
        // Acts only while scanning, so a repeated call, or a call before startScanning, does
        // nothing.
        mobileKeysApi.readerConnectionController.takeIf { it.isScanning }?.apply {
            disableHce()
            stopScanning()
        }
    }

}
