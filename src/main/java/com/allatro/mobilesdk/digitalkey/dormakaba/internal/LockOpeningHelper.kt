/*
 * startScanning's Observable never completes by itself: it emits once per matching read and ends
 * only when disposed, and disposal unregisters its listener. stopScanning is a separate call that
 * deactivates the file and BLE.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import com.allatro.android.logger.Logger
import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager
import com.telmerex.mobile.sdk.api.listener.TelmerexNeonFileEventListener
import com.telmerex.mobile.sdk.api.types.RfInterface
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile
import io.reactivex.Observable

/**
 * Offers one key file to the lock readers over BLE while subscribed; each read of the file by a
 * reader is one opening.
 */
internal class LockOpeningHelper(
    private val telmerexSdk: TelmerexMobileSdkManager,
    private val logger: Logger
) {

    fun startScanning(file: TelmerexNeonFile): Observable<OpeningResult> = Observable.create { emitter ->
        val listener = object : TelmerexNeonFileEventListener {
            override fun readerReadFileEvent(readFile: TelmerexNeonFile, rfInterface: RfInterface) {
                // Reads of other files are ignored, and the file ids are compared by content, not
                // by reference.
                if (readFile.fileId.contentEquals(file.fileId)) {
                    logger.info("Dormakaba key file was read by a reader over $rfInterface")
                    emitter.onNext(OpeningResult(rfInterface))
                }
            }

            // Write and backend events do not count as openings and are ignored.
            override fun readerWriteFileEvent(writtenFile: TelmerexNeonFile, rfInterface: RfInterface) {}

            override fun backendFileChangedEvent(changedFile: TelmerexNeonFile) {}

            override fun backendRequestAddFileDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {}

            override fun backendRequestRemoveFileDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {}
        }
        // The cancellable is set before registering, so a disposal at any point takes the listener
        // off.
        emitter.setCancellable { telmerexSdk.unregisterFromNeonFileEvents(listener) }
        telmerexSdk.registerForNeonFileEvents(listener)
        telmerexSdk.activateFile(file)
        // BLE is switched on only when it is not already active.
        if (!telmerexSdk.isRfInterfaceActive(RfInterface.BLE)) {
            telmerexSdk.activateRfInterface(RfInterface.BLE)
        }
    }

    /**
     * Turns BLE off whether or not this helper switched it on; the listener stays until the
     * Observable is disposed.
     */
    fun stopScanning(file: TelmerexNeonFile) {
        telmerexSdk.deactivateFile(file)
        telmerexSdk.deactivateRfInterface(RfInterface.BLE)
    }
}
