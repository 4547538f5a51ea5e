/*
 * Told when a device is added to the registry and when a device already there is updated.
 */
package discovery

internal interface RegistryListener {
    fun onDeviceAdded(device: BleDevice)

    fun onDeviceUpdated(device: BleDevice)
}
