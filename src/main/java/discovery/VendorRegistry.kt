/*
 * Maps manufacturer ids to vendor records, filled from the defaults given at construction.
 */
package discovery

internal class VendorRegistry(defaults: List<VendorRecord>) {

    /**
     * associateBy keeps the last default for a repeated id, so when two records share id 7 the
     * later one wins.
     */
    private val records = defaults.associateBy { it.vendorId }.toMutableMap()

    /** The record of the vendor, or [VendorRecord.UNKNOWN]. */
    fun lookupRecord(vendorId: Int): VendorRecord = records[vendorId] ?: VendorRecord.UNKNOWN
}
