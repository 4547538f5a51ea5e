/*
 * Passes a cleanup time straight to the discoverer, whose removeExpired does the eviction for that
 * time.
 */
package discovery

/**
 * Drops the expired devices of a registry.
 */
internal class EvictionCallback(private val discoverer: DeviceDiscoverer<*>) {
    fun evict(now: Long) {
        discoverer.removeExpired(now)
    }
}
