/*
 * Records one ScanEvent and hands back the BleDevice that now stands for that sighting.
 */
package discovery

/**
 * Where a scanner records what it sees.
 */
internal interface DeviceRegistry {
    fun recordScan(scanEvent: ScanEvent): BleDevice
}
