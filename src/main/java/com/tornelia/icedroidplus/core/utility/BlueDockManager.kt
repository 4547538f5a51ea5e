/*
 * Keeps the Bluetooth adapter switched on, runs discovery, tracks headset connections and tries to
 * reconnect a paired headset, publishing its state through LiveData. startWatching registers three
 * broadcast receivers and requests the headset profile proxy. The receivers and the profile
 * listener share one set of seen devices, which feeds a discovered-devices list, a
 * connected-devices list and a discovery flag. The adapter turning off leads back to enable,
 * turning on leads to discovery, and both discovery finishing and a headset disconnecting lead to
 * forceReconnect. stopWatching undoes startWatching, and a flag turns repeated calls to either
 * into no-ops.
 */
package com.tornelia.icedroidplus.core.utility

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.SparseArray

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tornelia.icedroidplus.core.global.utility.IceLogger

@Suppress("DEPRECATION")
class BlueDockManager(private val context: Context) {
    companion object {
        const val TAG = "BlueDockManager"
    }

    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    /**
     * Read through the manager on every access, so it is null on hardware without Bluetooth and
     * each caller must handle that.
     */
    val bluetoothAdapter: BluetoothAdapter? get() = bluetoothManager.adapter

    private val bluetoothStateReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A broadcast without EXTRA_STATE counts as STATE_OFF, so it also triggers enable.
                when(intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF
                )) {
                    // While watching, an adapter that turns off is switched back on at once.
                    BluetoothAdapter.STATE_OFF -> {
                        bluetoothAdapter?.enable()
                    }
                    // Discovery started here ends in ACTION_DISCOVERY_FINISHED, which leads to
                    // forceReconnect.
                    BluetoothAdapter.STATE_ON -> {
                        bluetoothAdapter?.startDiscovery()
                    }
                }
            }
        }
    }

    private val bluetoothDiscoveryReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Found devices and bond changes go through the same filter, so a device can enter or
            // leave the set on either event.
            if(intent.action == BluetoothDevice.ACTION_FOUND || intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                // Unpaired devices are only kept in the discovery cache if they are audio devices
                if(device != null) {
                    // Bonded or bonding devices are kept whatever their class. An unpaired device
                    // is kept only if its major class is AUDIO_VIDEO. For example, an unpaired
                    // phone is removed, which does nothing if it was never added.
                    if(device.bondState == BluetoothDevice.BOND_BONDED || device.bondState == BluetoothDevice.BOND_BONDING) {
                        // We will import any paired or pairing devices in the discovered devices list
                        discoveredDevicesCache.add(device)
                    } else if(device.bluetoothClass.majorDeviceClass != BluetoothClass.Device.Major.AUDIO_VIDEO) {
                        // Remove all other non audio device
                        discoveredDevicesCache.remove(device)
                    } else {
                        // Add new discovered audio device
                        discoveredDevicesCache.add(device)
                    }

                    // Posts a copy of the set, so later changes to the set do not alter a list
                    // that observers already hold.
                    discoveredDevicesObservable.postValue(discoveredDevicesCache.toList())
                }
            } else if(intent.action == BluetoothAdapter.ACTION_DISCOVERY_STARTED) {
                // Each new discovery resets the set to bonded devices only, so unpaired devices
                // from earlier scans drop out.
                discoveryObservable.postValue(true)
                discoveredDevicesCache.clear()
                discoveredDevicesCache.addAll(bluetoothAdapter?.bondedDevices ?: emptySet())
                discoveredDevicesObservable.postValue(discoveredDevicesCache.toList())
            } else if(intent.action == BluetoothAdapter.ACTION_DISCOVERY_FINISHED) {
                discoveryObservable.postValue(false)
                IceLogger.d(TAG, "Discovery finished - check if we must reconnect")
                forceReconnect()
            }
        }
    }

    private val headsetStateReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action == BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) {
                // Null until onServiceConnected has stored the headset proxy, which gives an empty
                // list.
                val profile = headsetProfile
                val devices = profile?.connectedDevices ?: emptyList()
                connectedDevicesObservable.postValue(devices)
                // Connected devices are added to the set but never removed from it here.
                discoveredDevicesCache.addAll(devices)
                discoveredDevicesObservable.postValue(discoveredDevicesCache.toList())

                // The -1 default matches no branch, so only an explicit disconnect starts a
                // reconnect.
                when(intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1)) {
                    BluetoothHeadset.STATE_DISCONNECTED -> {
                        IceLogger.d(TAG, "Disconnected from a headset profile - force reconnect")
                        forceReconnect()
                    }
                }
            }
        }
    }

    /**
     * Maps profile ids to proxies. The listener fills it and stopWatching closes and empties it.
     */
    private val connectedProfiles: SparseArray<BluetoothProfile> = SparseArray()

    private val profileListener = object: BluetoothProfile.ServiceListener {
        override fun onServiceDisconnected(profile: Int) {
            // Removed first so that headsetProfile returns null from now on and forceReconnect
            // skips.
            connectedProfiles.delete(profile)

            when(profile) {
                BluetoothProfile.HEADSET -> {
                    // Only the connected list is cleared. The discovered set keeps its devices.
                    connectedDevicesObservable.postValue(emptyList())
                    discoveredDevicesObservable.postValue(discoveredDevicesCache.toList())
                }
                else -> {}
            }
        }

        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            connectedProfiles.put(profile, proxy)

            when(proxy) {
                is BluetoothHeadset -> {
                    val devices = proxy.connectedDevices ?: emptyList()
                    connectedDevicesObservable.postValue(devices)
                    discoveredDevicesCache.addAll(devices)
                    discoveredDevicesObservable.postValue(discoveredDevicesCache.toList())
                }
                else -> { }
            }
        }
    }

    /**
     * Null until the HEADSET proxy has connected, and again after it disconnects or stopWatching
     * runs.
     */
    val headsetProfile: BluetoothHeadset? get() = connectedProfiles.get(BluetoothProfile.HEADSET) as BluetoothHeadset?

    // Basically "connected devices"
    private val connectedDevicesObservable = MutableLiveData<List<BluetoothDevice>>()
    // Bluetooth devices seen during this session, including paired and connected ones
    private val discoveredDevicesCache = HashSet<BluetoothDevice>()
    private val discoveredDevicesObservable = MutableLiveData<List<BluetoothDevice>>()
    private val discoveryObservable = MutableLiveData(false)

    /**
     * Guards the register and unregister calls so each receiver is registered at most once per
     * start/stop pair.
     */
    private var _isWatching = false
    val isWatching get() = _isWatching

    fun startWatching() {
        if (_isWatching) return
        _isWatching = true

        context.registerReceiver(bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        context.registerReceiver(bluetoothDiscoveryReceiver, IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        })

        context.registerReceiver(headsetStateReceiver, IntentFilter().apply {
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        })

        // Enabling before asking for the proxy means the STATE_ON broadcast, caught by the
        // receiver above, starts the first discovery.
        bluetoothAdapter?.enable()
        bluetoothAdapter?.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET)

        // Seeds the flag, because a discovery already running sends no new
        // ACTION_DISCOVERY_STARTED.
        discoveryObservable.postValue(bluetoothAdapter?.isDiscovering ?: false)
    }

    fun stopWatching() {
        if (!_isWatching) return
        _isWatching = false

        context.unregisterReceiver(bluetoothStateReceiver)
        context.unregisterReceiver(bluetoothDiscoveryReceiver)
        context.unregisterReceiver(headsetStateReceiver)

        // Each stored proxy is closed under its own profile id before the array is emptied.
        for(i in 0 until connectedProfiles.size()) {
            bluetoothAdapter?.closeProfileProxy(connectedProfiles.keyAt(i), connectedProfiles.valueAt(i))
        }
        connectedProfiles.clear()
    }

    fun requestDiscovery() {
        // Publishes the current state first. If the adapter is off, discovery starts only later
        // through the STATE_ON receiver, and only while watching.
        discoveryObservable.postValue(bluetoothManager.adapter?.isDiscovering ?: false)
        bluetoothManager.adapter?.also { adapter ->
            if(adapter.isEnabled) {
                if(!adapter.isDiscovering) {
                    adapter.startDiscovery()
                }
            } else {
                adapter.enable()
            }
        }
    }

    /**
     * Does nothing unless the headset proxy is ready, at least one device is paired and no paired
     * device is already connected. Otherwise it tries paired devices one at a time.
     */
    fun forceReconnect() {
        val pairedDevices = bluetoothAdapter?.bondedDevices ?: emptySet()
        val profile = headsetProfile

        // A headset profile and at least one paired device are required before attempting to connect
        if (profile != null) {
            if (pairedDevices.isNotEmpty()) {
                // Only paired devices are checked, so a connected but unpaired headset does not
                // stop the reconnect.
                val devices = pairedDevices.firstOrNull {
                    profile.getConnectionState(it) == BluetoothHeadset.STATE_CONNECTED
                }

                // We won't connect if we already have at least 1 connected device
                if(devices == null) {
                    var connectedDevice: BluetoothDevice? = null
                    for(device in pairedDevices) {
                        // connect is called by reflection. Any failure, such as a missing method
                        // or a thrown exception, is logged and counts as false.
                        val connectResult = runCatching {
                            (profile.javaClass.getMethod("connect", BluetoothDevice::class.java)).invoke(
                                profile,
                                device
                            ) as Boolean
                        }.onFailure {
                            IceLogger.e(TAG, "Unable to access 'connect' method", it)
                        }.getOrElse { false }

                        IceLogger.d(TAG, "Attempt to connect [${device.address}]=${connectResult}")

                        // Stops at the first device whose connect returns true, so the set's
                        // iteration order decides which headset wins.
                        if(connectResult) {
                            connectedDevice = device
                            break
                        }
                    }
                    if(connectedDevice != null) IceLogger.i(TAG, "Successfully connected to [${connectedDevice.address}]")
                } else {
                    IceLogger.w(TAG, "Skip bluetooth connect: already connected to [${devices.address}]")
                }
            } else {
                IceLogger.w(TAG, "Skip bluetooth connect: no paired devices found")
            }
        } else {
            IceLogger.w(TAG, "Skip bluetooth connect: headset profile is not ready yet")
        }
    }

    /**
     * Exposed as read-only LiveData, so only this class posts values.
     */
    fun watchConnectedDevices(): LiveData<List<BluetoothDevice>> = connectedDevicesObservable
    fun watchDiscoveredDevices(): LiveData<List<BluetoothDevice>> = discoveredDevicesObservable
    fun watchDiscoveryState(): LiveData<Boolean> = discoveryObservable
}
