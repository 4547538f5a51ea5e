/*
 * Sorts devices with the strongest RSSI first, then by address in ascending string order, so
 * devices with equal signals always get a fixed order.
 */
package discovery

/**
 * Strongest signal first; equal signals by address.
 */
internal class DeviceComparator : Comparator<BleDevice> {
    override fun compare(a: BleDevice, b: BleDevice): Int {
        // b and a are swapped to sort in descending order: comparing -40 with -70 gives a negative
        // result, so -40 comes first.
        val byRssi = b.rssi.compareTo(a.rssi)
        return if (byRssi != 0) byRssi else a.address().compareTo(b.address())
    }
}
