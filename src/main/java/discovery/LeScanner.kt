/*
 * Drives Android BLE scanning and listens to the registry's scan state. onScanStart and onScanStop
 * flip isScanning before asking for a restart, so the next startScanning derives its mode from the
 * scan profile. startScanning builds one service-UUID filter per lock service pair and starts the
 * platform scan with a fresh callback. That callback hands each result to the executor as a task.
 * stopScanning detaches the callback, and the companion maps RSSI values to levels from 0 to 10.
 */
package discovery

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.ScanMode
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

import java.util.Collections
import java.util.Comparator
import java.util.TreeMap

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 *  Scanner responsible for BLE scanning
 */
internal open class LeScanner(
    context: Context, executor: TaskExecutor, registry: DeviceRegistry, config: ScanConfig
) : BaseScanner(context, executor, registry, config), ScanListener {

    /**
     * Non-null while a platform scan is running; stopScan needs this handle.
     */
    private var scanCallback: ScanCallback? = null
    /**
     * Mode used by the last successful startScan; it lets startScanning skip a restart in the same
     * mode.
     */
    var lastScanMode: Int = 0
        private set
    var isScanning: Boolean = false
        private set

    private val scanner: BluetoothLeScanner?
        get() {
            val adapter = adapter
            return adapter.getBluetoothLeScanner()
        }

    /**
     * Unsupported profile modes throw here, and the catch in startScanning turns that into a false
     * return.
     */
    private fun computeScanMode(scanning: Boolean): Int {
        val scanMode: Int

        when (scanProfile.scanMode()) {
            ScanMode.OPTIMIZE_PERFORMANCE -> scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY
            ScanMode.OPTIMIZE_POWER_CONSUMPTION -> {
                // With OPTIMIZE_POWER_CONSUMPTION, isScanning true gives SCAN_MODE_BALANCED, and
                // false gives SCAN_MODE_LOW_POWER.
                scanMode = if (scanning) {
                    ScanSettings.SCAN_MODE_BALANCED
                } else {
                    ScanSettings.SCAN_MODE_LOW_POWER
                }
            }

            else -> throw UnsupportedOperationException(StringCipher.decode("", '\u0001', '\u009a', '\u0002'))
        }

        return scanMode
    }

    open fun buildSettings(mode: Int): ScanSettings.Builder {
        return ScanSettings.Builder()
            .setScanMode(mode)
            .setReportDelay(0)
    }

    override fun onScanStart() {
        // Set before restarting so that computeScanMode sees the new state.
        isScanning = true
        restartScanning()
    }

    override fun onResultsAvailable() {
    }


    override fun onResultsEmpty() {
    }

    override fun restartScan() {
        stopScanning()
    }

    override fun isActive(): Boolean {
        return this.isRunning && !this.isInactive
    }

    override fun onScanStop() {
        isScanning = false
        restartScanning()
    }

    override fun onScanDisabled() {
        this.stopScanning()
    }

    /**
     * The callback is cleared only when a scanner is available, and true is returned either way.
     */
    override fun stopScanning(): Boolean {
        val callback = scanCallback
        if (callback != null) {
            val scanner: BluetoothLeScanner? = this.scanner
            if (scanner != null) {
                scanner.stopScan(callback)
                scanCallback = null
            }
        }
        return true
    }

    override fun startScanning(): Boolean {
        try {
            val scanMode: Int = computeScanMode(isScanning)
            // Only an unchanged mode is refused; a different mode continues and starts a new scan.
            if (scanCallback != null) {
                // already running in the requested mode
                if (scanMode == lastScanMode) {
                    return false
                }
            }
            // The adapter yields no scanner when Bluetooth is off, and startScanning then reports
            // false.
            val scanner: BluetoothLeScanner = this.scanner ?: return false
            val uuids: MutableMap<Int, UuidPair> = scanProfile.lockServiceCodeUuids()
            val filterBuilder: ScanFilter.Builder = scanProfile.scanFilterBuilder() ?: ScanFilter.Builder()

            val filters: MutableList<ScanFilter> =
                ArrayList<ScanFilter>(uuids.values.size)
            // The same builder is reused, so any other criteria from the profile's builder carry
            // into every filter; only the service UUID differs between them.
            for (item: UuidPair in uuids.values) {
                filters.add(
                    filterBuilder
                        .setServiceUuid(ParcelUuid(item.serviceUuid))
                        .build()
                )
            }

            // Profile-supplied settings override the computed mode, yet lastScanMode still records
            // the computed one.
            val settings: ScanSettings =
                scanProfile.scanSettings() ?: this.buildSettings(
                    scanMode
                ).build()
            val callback = ScanResultCallback()
            this.scanCallback = callback
            scanner.startScan(
                filters,
                settings,
                callback
            )
            lastScanMode = scanMode
            return true
        } catch (e: SecurityException) {
            // scanning could not be started; reported through the return value
        } catch (e: Exception) {
            // scanning could not be started; reported through the return value
        }

        return false
    }

    private inner class ScanResultCallback : ScanCallback() {
        public override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Each result is processed on the executor rather than inside the callback.
            getExecutor().execute(ScanResultTask(this@LeScanner, result))
        }

        public override fun onBatchScanResults(results: MutableList<ScanResult>) {
            // Sorts the batch in place, weakest RSSI first, so tasks are queued in ascending
            // signal strength.
            Collections.sort(results, rssiComparator)
            val itr = results.iterator()

            while (itr.hasNext()) {
                val result = itr.next()
                getExecutor().execute(ScanBatchTask(this@LeScanner, result))
            }
        }

        public override fun onScanFailed(errorCode: Int) {
            // Retries through restartScanning instead of passing the error code on.
            restartScanning()
        }
    }

    companion object {

        private val rssiComparator = Comparator.comparingInt<ScanResult> { result -> result.rssi }
        /**
         * Keys are RSSI thresholds in dBm and values are levels; rssiToLevel reads the table by
         * the strictly lower key.
         */
        private val rssiTable: TreeMap<Int, Int> = TreeMap<Int, Int>()
        private val logger: Logger = LoggerFactory.getLogger(
            LeScanner::class.java
        )

        init {
            rssiTable[-43] = 10
            rssiTable[-46] = 9
            rssiTable[-49] = 8
            rssiTable[-52] = 7
            rssiTable[-55] = 6
            rssiTable[-58] = 5
            rssiTable[-61] = 4
            rssiTable[-64] = 3
            rssiTable[-67] = 2
            rssiTable[-70] = 1
            rssiTable[Int.MIN_VALUE] = 0
        }

        /**
         * lowerEntry takes the greatest key strictly below rssi, so -50 gives key -52 and level 7.
         * -43 itself gives 9, and only values above -43 reach 10.
         */
        fun rssiToLevel(rssi: Int): Int {
            return rssiTable.lowerEntry(rssi).value
        }
    }
}
