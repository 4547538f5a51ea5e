/*
 * A cleanup task bound to one device map: each run asks the eviction callback to remove expired
 * devices, and skips the call entirely when the map is empty.
 */
package discovery

/**
 * The cleanup of a device map: each run evicts what has expired.
 */
internal class ExpiringDevices<T : BleDevice>(
    private val devices: MutableMap<String, T>,
    private val evictionCallback: EvictionCallback
) : CleanupTask {
    override fun cleanup(now: Long) {
        if (devices.isNotEmpty()) {
            evictionCallback.evict(now)
        }
    }
}
