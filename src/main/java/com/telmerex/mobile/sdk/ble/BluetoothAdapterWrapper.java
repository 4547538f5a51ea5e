package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Build;

/**
 * Routes every call to either the platform adapter or a simulated one, chosen once per process
 * from BleSimulation.
 */
public final class BluetoothAdapterWrapper {
    /**
     * Read once when the class loads; changing the simulation setting later has no effect on this
     * class.
     */
    private static final boolean simulated = BleSimulation.isActive();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    private SimulatedBluetoothAdapter simulatedAdapter;

    public BluetoothAdapterWrapper(BluetoothManager manager) {
        bluetoothManager = manager;
        if (simulated) {
            simulatedAdapter = new SimulatedBluetoothAdapter();
        } else {
            // In simulated mode adapter stays null, and in real mode simulatedAdapter stays null;
            // every method checks the same flag before using either.
            adapter = manager.getAdapter();
        }
    }

    public BluetoothLeScanner getLeScanner() {
        if (simulated) {
            return simulatedAdapter.getLeScanner();
        }

        // The LE scanner API exists from Lollipop on, so older releases get null rather than a
        // missing-method error.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? null : adapter.getBluetoothLeScanner();
    }

    public BluetoothLeAdvertiser getLeAdvertiser() {
        if (simulated) {
            return simulatedAdapter.getLeAdvertiser();
        }

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? null : adapter.getBluetoothLeAdvertiser();
    }

    public boolean isMultipleAdvertisingSupported() {
        if (simulated) {
            // The simulated path reports isEnabled, which is false unless the simulated state is
            // STATE_ON.
            return simulatedAdapter.isEnabled();
        }

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? false : adapter.isMultipleAdvertisementSupported();
    }

    public BleEnums.AdapterState getAdapterState() {
        // Maps the platform state codes to the library enum; any other code becomes Unknown.
        switch (simulated ? simulatedAdapter.getState() : adapter.getState()) {
            case BluetoothAdapter.STATE_ON:
                return BleEnums.AdapterState.BleAdapterStateOn;
            case BluetoothAdapter.STATE_OFF:
                return BleEnums.AdapterState.BleAdapterStateOff;
            case BluetoothAdapter.STATE_TURNING_ON:
                return BleEnums.AdapterState.BleAdapterStateTurningOn;
            case BluetoothAdapter.STATE_TURNING_OFF:
                return BleEnums.AdapterState.BleAdapterStateTurningOff;
            default:
                return BleEnums.AdapterState.BleAdapterStateUnknown;
        }
    }

    /**
     * Note: Your app must be granted either android.Manifest.permission#ACCESS_COARSE_LOCATION or
     * android.Manifest.permission#ACCESS_FINE_LOCATION permission to scan for BLE devices. On Android 6.0 and higher,
     * the Bluetooth scanner will only return results if at least one of these permissions has been
     * granted. Note that as of Android 6.0 scanning for WiFi networks using
     * {@link android.net.wifi.WifiManager#startScan} also requires ACCESS_COARSE_LOCATION or
     * ACCESS_FINE_LOCATION.
     * <p>
     * <p>Requires {@link android.Manifest.permission#BLUETOOTH_ADMIN} permission. Applications
     * targeting {@link android.os.Build.VERSION_CODES#JELLY_BEAN_MR2} also need
     * {@link android.Manifest.permission#ACCESS_COARSE_LOCATION} or
     * {@link android.Manifest.permission#ACCESS_FINE_LOCATION} permission.
     *
     * @param callback Callback used to deliver scan results.
     * @return true, if the scan was started successfully
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (simulated) {
            // The simulated scan gets a null callback, so it always reports false.
            return simulatedAdapter.startLeScan(null);
        } else {
            return adapter.startLeScan(callback);
        }
    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (simulated) {
            simulatedAdapter.stopLeScan(null);
        } else {
            adapter.stopLeScan(callback);
        }
    }
}
