/*
 * A Runnable that waits until it is run before it converts the ScanResult to a ScanEvent and
 * records it, so both steps happen on whatever thread the executor uses. It is open so that batch
 * results can reuse it.
 */
package discovery

import android.bluetooth.le.ScanResult

/**
 * Records one scan result in the scanner's registry.
 */
internal open class ScanResultTask(private val scanner: BaseScanner, private val result: ScanResult) : Runnable {
    override fun run() {
        scanner.record(ScanEvent.from(result))
    }
}
