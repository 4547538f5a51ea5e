/*
 * A value type for one manufacturer id. UNKNOWN, with id -1 and not connectable, is what lookups
 * return for ids that have no record.
 */
package discovery

/**
 * What is known of the maker that advertises under a manufacturer id.
 */
internal data class VendorRecord(val vendorId: Int, val name: String, val connectable: Boolean) {
    companion object {
        @JvmField
        val UNKNOWN = VendorRecord(-1, "unknown", false)
    }
}
