/*
 * Runs one lock-opening exchange over GATT as a chain of callbacks: connect, discover services,
 * turn on answer notifications, write the command, then read the answer. Every failure point and
 * the answer itself end in finish. The finished flag, reset by open and set by disconnect, lets
 * only the first outcome reach the listener. The BluetoothGatt of the latest open is kept so
 * disconnect can tear it down.
 */
package com.miviza.okdrksdk.blessed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.miviza.okdrksdk.helper.BleListener
import java.util.UUID

/**
 * A lock module found in a scan. [open] connects, writes the key payload to the module's command
 * characteristic and reports the module's answer through [BleListener.onFeedback] ("open", answer
 * byte 0 == 0) and, when the answer carries it, [BleListener.onBatteryUpdate] (byte 1, percent).
 */
class BluetoothPeripheral(val device: BluetoothDevice) {

    val address: String get() = device.address

    private var gatt: BluetoothGatt? = null
    private var finished = false

    fun open(context: Context, payload: ByteArray, listener: BleListener) {
        finished = false
        // autoConnect is false, so the connection is tried directly rather than waiting for the
        // module to appear later.
        gatt = device.connectGatt(context, false, object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) finish(listener, false)
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Any STATE_DISCONNECTED before the answer reports failure. After finish, the
                    // flag makes this a no-op.
                    finish(listener, false)
                }
            }

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
                val service = g.getService(SERVICE_UUID)
                val answer = service?.getCharacteristic(ANSWER_UUID)
                // Both characteristics are checked here, so write can look them up later without
                // null checks.
                if (answer == null || service.getCharacteristic(COMMAND_UUID) == null) {
                    finish(listener, false)
                    return
                }
                // This only enables delivery on the phone; writing ENABLE_NOTIFICATION_VALUE to
                // the answer's config descriptor tells the module to send. The command goes out
                // only after that write completes, in onDescriptorWrite, because Android's GATT
                // client runs one operation at a time and refuses an overlapping write.
                g.setCharacteristicNotification(answer, true)
                val config = answer.getDescriptor(CLIENT_CONFIG_UUID)
                if (config == null) {
                    write(g)
                } else {
                    config.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    if (!g.writeDescriptor(config)) finish(listener, false)
                }
            }

            override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                if (status == BluetoothGatt.GATT_SUCCESS) write(g) else finish(listener, false)
            }

            private fun write(g: BluetoothGatt) {
                val command = g.getService(SERVICE_UUID).getCharacteristic(COMMAND_UUID)
                command.value = payload
                if (!g.writeCharacteristic(command)) finish(listener, false)
            }

            override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                val value = characteristic.value ?: return
                if (characteristic.uuid != ANSWER_UUID || value.isEmpty()) return
                // Byte 1 is read unsigned, so 0xFF gives 255, not -1. An answer 00 55 reports
                // battery 85 and then "opened". A one-byte answer 01 reports only a failure.
                if (value.size > 1) listener.onBatteryUpdate((value[1].toInt() and 0xff).toDouble())
                finish(listener, value[0].toInt() == 0)
            }
        })
    }

    fun disconnect() {
        finished = true
        gatt?.let {
            it.disconnect()
            it.close()
        }
        gatt = null
    }

    private fun finish(listener: BleListener, opened: Boolean) {
        // disconnect sets finished before closing, so a late STATE_DISCONNECTED or any second
        // outcome reports nothing more.
        if (finished) return
        disconnect()
        listener.onFeedback(FEEDBACK_OPEN, opened)
    }

    companion object {
        const val FEEDBACK_OPEN = "open"
        @JvmField val SERVICE_UUID: UUID = UUID.fromString("3f1d0001-8c2b-4e6a-b7d5-9a0e4c6b2f18")
        @JvmField val COMMAND_UUID: UUID = UUID.fromString("3f1d0002-8c2b-4e6a-b7d5-9a0e4c6b2f18")
        @JvmField val ANSWER_UUID: UUID = UUID.fromString("3f1d0003-8c2b-4e6a-b7d5-9a0e4c6b2f18")
        private val CLIENT_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
