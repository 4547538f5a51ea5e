/*
 * startScanning takes a LockScanningListener, a fun interface that a Kotlin lambda can implement;
 * stopScanning takes no arguments.
 */
package com.allatro.mobilesdk.digitalkey.listeners

import com.allatro.mobilesdk.digitalkey.UnlockResult

/** A digital key with a listener in place of the Rx stream of unlock results. */
interface DigitalKeyWithListeners {
    fun interface LockScanningListener {
        fun onUnlockResultReceived(result: UnlockResult)
    }

    fun startScanning(listener: LockScanningListener)
    fun stopScanning()
}
