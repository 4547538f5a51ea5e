package discovery

import android.bluetooth.le.ScanResult

/**
 * Records one result of a batch delivered by the scanner.
 */
internal class ScanBatchTask(scanner: BaseScanner, result: ScanResult) : ScanResultTask(scanner, result)
