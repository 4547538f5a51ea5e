/*
 * A predicate over map entries that picks expired devices: it is true when the device's lastSeen
 * is strictly below the threshold, so with a threshold of 1000 a lastSeen of 999 matches and 1000
 * does not.
 */
package discovery

/**
 * Matches the registry entries whose device was last seen before the threshold.
 */
internal class ExpiryFilter<T : BleDevice>(
    private val discoverer: DeviceDiscoverer<T>,
    private val threshold: Long
) : (MutableMap.MutableEntry<String, T>) -> Boolean {
    override fun invoke(entry: MutableMap.MutableEntry<String, T>): Boolean = entry.value.lastSeen < threshold
}
