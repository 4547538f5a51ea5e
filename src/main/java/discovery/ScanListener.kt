/*
 * Four signals that carry no arguments; a listener learns the scan's state only from which signal
 * it gets and in what order.
 */
package discovery

/**
 * Told by the device registry how the scan goes: the first device seen, connectable devices
 * present or not, and the last device gone.
 */
internal interface ScanListener {
    fun onScanStart()

    fun onResultsAvailable()

    fun onResultsEmpty()

    fun onScanStop()
}
