/*
 * Receives the current time and removes whatever has expired by then; ExpiringDevices implements
 * it for one device map.
 */
package discovery

internal interface CleanupTask {
    fun cleanup(now: Long)
}
