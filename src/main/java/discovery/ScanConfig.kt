/*
 * Groups the inputs that decide what a scan matches, how the scan runs, how often and after how
 * long seen devices are dropped, and which RSSI changes count. The vendor list gives lookups
 * something to match before the first result arrives.
 */
package discovery

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import com.assaabloy.mobilekeys.api.ble.ScanMode
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/**
 * What a scan looks for and how long devices are kept (times in milliseconds).
 */
internal interface ScanConfig {
    fun scanMode(): ScanMode

    /** Lock service code to the UUIDs of its service. */
    fun lockServiceCodeUuids(): MutableMap<Int, UuidPair>

    /** A builder to start the filters from, or null for a plain one. */
    fun scanFilterBuilder(): ScanFilter.Builder?

    /** Settings to scan with, or null to derive them from the scan mode. */
    fun scanSettings(): ScanSettings?

    fun scanCleanupInterval(): Long

    /** A device not seen for this long is dropped. */
    fun scanTimeout(): Long

    /** Smallest RSSI change that counts as a new reading. */
    fun rssiSensitivity(): Int

    /** Vendor records known before any scan. */
    fun defaultAdvertisementVendorData(): List<VendorRecord>
}
