/*
 * Shared state for scanner implementations. start and stop set isRunning before calling the
 * subclass. record forwards events to the registry only while running, so sightings after stop are
 * dropped.
 */
package discovery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * A scanner the owner starts and stops; results go to the registry through the executor.
 * [isInactive] is set while the owner holds the scan paused (e.g. in the background).
 */
internal abstract class BaseScanner(
    context: Context,
    private val executor: TaskExecutor,
    private val registry: DeviceRegistry,
    config: ScanConfig
) {
    /**
     * Looked up once, at construction.
     */
    val adapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    val scanProfile: ScanConfig = config

    var isRunning: Boolean = false
        private set

    var isInactive: Boolean = false

    fun getExecutor(): TaskExecutor = executor

    fun start() {
        // Set first, so results the new scan reports at once are recorded.
        isRunning = true
        startScanning()
    }

    fun stop() {
        isRunning = false
        stopScanning()
    }

    /** Starts the scan again with the settings of the current state, if the owner runs it. */
    fun restartScanning() {
        if (!isRunning) return
        // A stopped scanner stays stopped; otherwise restartScan stops the running scan and
        // startScanning begins it anew.
        restartScan()
        startScanning()
    }

    fun record(scanEvent: ScanEvent) {
        if (isRunning) {
            registry.recordScan(scanEvent)
        }
    }

    abstract fun startScanning(): Boolean

    abstract fun stopScanning(): Boolean

    /** Prepares a restart (stops the running scan). */
    abstract fun restartScan()

    abstract fun isActive(): Boolean

    abstract fun onScanDisabled()
}
