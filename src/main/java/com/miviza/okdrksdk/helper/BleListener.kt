/*
 * Callback contract through which Bluetooth LE scanning and device exchanges report found devices,
 * battery levels, outcomes and scan end.
 */
package com.miviza.okdrksdk.helper

import android.bluetooth.le.ScanResult
import com.miviza.okdrksdk.blessed.BluetoothPeripheral

interface BleListener {
    fun onNonce()
    fun onDeviceList(scanresult: ScanResult, peripheral: BluetoothPeripheral)
    fun onBatteryUpdate(batteryLevel: Double)
    fun onFeedback(type: String, isSuccessful: Boolean)
    fun onScanStopped()
}
