/*
 * Tracks BLE devices seen during scanning, keyed by address, and turns each scan event into an
 * added or updated device. recordScan builds new entries through the subclass's createDevice,
 * updates them, passes them through finalizeDevice and then notifies the registry listener. A
 * scheduler periodically runs the expiry task, which shares the same device map. A count of
 * connectable devices picks between the results-available and results-empty callbacks. The map
 * becoming non-empty or empty triggers scan start or scan stop.
 */
package discovery

import java.util.Collections

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal abstract class DeviceDiscoverer<T : BleDevice>(
    private val config: ScanConfig,
    executor: TaskExecutor,
    private val registryListener: RegistryListener,
    private val scanListener: ScanListener
) : DeviceRegistry {
    private val logger: Logger = LoggerFactory.getLogger(
        DeviceDiscoverer::class.java
    )
    /**
     * Synchronized, insertion-ordered map; the same instance is handed to ExpiringDevices, so
     * eviction works on it directly.
     */
    private val devices = Collections.synchronizedMap(LinkedHashMap<String, T>())
    private val expiringDevices = ExpiringDevices(devices, EvictionCallback(this))
    private val cleanupScheduler = CleanupScheduler<Any?>(
        executor,
        expiringDevices as CleanupTask,
        config.scanCleanupInterval()
    )
    private val vendorData = VendorRegistry(config.defaultAdvertisementVendorData())
    /**
     * Incremented only for newly added connectable devices, and recomputed from scratch after
     * expiry.
     */
    private var connectableCount = 0

    abstract fun finalizeDevice(device: T): T

    abstract fun createDevice(address: String, record: VendorRecord): T

    private val hasDevices: Boolean
        get() = !devices.isEmpty()

    private fun sortedDevices(): List<T> {
        return devices.values.sortedWith(DeviceComparator())
    }

    /**
     * Matches case-insensitively, unlike the exact-key lookup in recordScan, so it can find a
     * device stored under a differently cased address.
     */
    fun findByAddress(address: String): T? {
        return devices.values.stream()
            .filter { device: T -> device.address().equals(address, ignoreCase = true) }
            .findFirst()
            .orElse(null)
    }

    open fun restartCleanup() {
        cleanupScheduler.stop()
        startCleanup()
    }

    open fun clear() {
        devices.clear()
        this.connectableCount = 0
    }

    fun getDevices(): List<T> {
        return this.sortedDevices()
    }

    open fun stopCleanup() {
        cleanupScheduler.stop()
    }

    private fun startCleanup() {
        cleanupScheduler.start()
    }

    override fun recordScan(scanEvent: ScanEvent): T {
        var added = false
        // Captured before insertion so that onScanStart fires only for the first device after the
        // map was empty.
        val empty = devices.isEmpty()
        val address = scanEvent.address()
        val record = vendorData.lookupRecord(scanEvent.vendorId())
        var device = devices[address]
        if (device == null) {
            device = createDevice(address, record)
            if (device.descriptor().flags().isConnectable) {
                connectableCount++
            }

            devices[address] = device
            added = true
        }

        device.update(scanEvent, record, config.rssiSensitivity())
        if (empty) {
            scanListener.onScanStart()
        }

        // Evaluated on every event, so listeners are told on each scan and not only when the count
        // changes.
        if (connectableCount > 0) {
            scanListener.onResultsAvailable()
        } else {
            scanListener.onResultsEmpty()
        }

        val dev: T = this.finalizeDevice(device)
        if (added) {
            registryListener.onDeviceAdded(dev)
        } else {
            registryListener.onDeviceUpdated(dev)
        }

        return dev
    }

    fun removeExpired(now: Long) {
        val empty = devices.isEmpty()
        // ExpiryFilter judges entries against this cutoff; for example, now 10000 with a 3000
        // timeout gives 7000.
        val threshold = now - config.scanTimeout()
        devices.entries.removeAll(ExpiryFilter(this, threshold))
        connectableCount = devices.values.count { it.descriptor().flags().isConnectable }
        // onScanStop fires only when this pass emptied a map that previously had entries.
        if (devices.isEmpty() && !empty) {
            scanListener.onScanStop()
        }
    }
}
