/*
 * Groups a Bluetooth LE scan result with its signal strength, room and peripheral.
 */
package com.miviza.okmobilekeysdk.data.model

import android.bluetooth.le.ScanResult
import com.miviza.okdrksdk.blessed.BluetoothPeripheral

data class ModuleData(
    var scanResult: ScanResult?,
    var rssi: Int,
    var room:String?,
    var blutoothperiferal : BluetoothPeripheral?
)
