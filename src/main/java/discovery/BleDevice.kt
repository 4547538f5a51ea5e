/*
 * Keeps the latest state of one device: update stores the last sighting time, a damped RSSI and
 * the last advertised name, and rebuilds the descriptor when the vendor record changes.
 */
package discovery

/**
 * A device the scan has seen, updated with each sighting.
 */
internal open class BleDevice(private val address: String, record: VendorRecord) {

    class Flags(val isConnectable: Boolean)

    class Descriptor(private val flags: Flags, val vendor: VendorRecord) {
        fun flags(): Flags = flags
    }

    private var descriptor = Descriptor(Flags(record.connectable), record)
    var rssi: Int = Int.MIN_VALUE
        private set
    var lastSeen: Long = 0
        private set
    var advertisedName: String? = null
        private set

    fun address(): String = address

    fun descriptor(): Descriptor = descriptor

    /** Takes a sighting; the RSSI changes only by at least [rssiSensitivity]. */
    open fun update(scanEvent: ScanEvent, record: VendorRecord, rssiSensitivity: Int) {
        lastSeen = scanEvent.time()
        // The first sighting always sets it; e.g. at -70 with sensitivity 5, -73 is ignored and
        // -76 taken.
        if (rssi == Int.MIN_VALUE || Math.abs(scanEvent.rssi() - rssi) >= rssiSensitivity) {
            rssi = scanEvent.rssi()
        }
        // A sighting without a name keeps the old one.
        scanEvent.name()?.let { advertisedName = it }
        // != compares with equals, so an equal record keeps the existing descriptor.
        if (record != descriptor.vendor) {
            descriptor = Descriptor(Flags(record.connectable), record)
        }
    }
}
