/*
 * An immutable record of one sighting, built from a platform ScanResult by from. The accessors
 * return the fields as they are. A missing scan record leaves an empty service list, a null name
 * and vendor id -1.
 */
package discovery

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid

/**
 * One sighting of a device: its address, signal, first manufacturer id, advertised services and the
 * device to connect to. Times are elapsed-realtime milliseconds, the clock of scan results.
 */
internal class ScanEvent(
    private val address: String,
    private val rssi: Int,
    private val vendorId: Int,
    private val serviceUuids: List<ParcelUuid>,
    private val name: String?,
    private val time: Long,
    private val device: BluetoothDevice?
) {
    fun address(): String = address
    fun rssi(): Int = rssi
    fun vendorId(): Int = vendorId
    fun serviceUuids(): List<ParcelUuid> = serviceUuids
    fun name(): String? = name
    fun time(): Long = time
    fun device(): BluetoothDevice? = device

    companion object {
        @JvmStatic
        fun from(result: ScanResult): ScanEvent {
            val record = result.scanRecord
            val vendorData = record?.manufacturerSpecificData
            // SparseArray keeps its keys sorted, so keyAt(0) is the smallest manufacturer id in
            // the record. With no record or no entries the id is -1, the same id that
            // VendorRecord.UNKNOWN carries.
            val vendorId = if (vendorData != null && vendorData.size() > 0) vendorData.keyAt(0) else -1
            // timestampNanos is divided down to milliseconds and the remainder is dropped, so
            // 5_250_999_999 ns becomes 5250 ms.
            return ScanEvent(
                result.device.address, result.rssi, vendorId, record?.serviceUuids ?: emptyList(),
                record?.deviceName, result.timestampNanos / 1_000_000L, result.device
            )
        }
    }
}
