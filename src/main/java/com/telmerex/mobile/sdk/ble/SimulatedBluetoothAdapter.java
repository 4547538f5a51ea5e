/*
 * Stands in for the Android Bluetooth adapter when simulation is active, keeping the adapter
 * state, an enabled flag, scan and advertise flags, counters and a device name and address. The
 * state starts as STATE_OFF, and isEnabled and both getters check it before anything else.
 * Scanning succeeds only when a callback is supplied, and stopping a scan does nothing.
 */
package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.UUID;

public final class SimulatedBluetoothAdapter {
    private static final BleLogger logger = BleLogger.getInstance();

    private boolean scanning = false;
    private boolean advertising = false;
    private boolean enabled = false;
    /**
     * Holds a BluetoothAdapter STATE_* value so the wrapper can map it the same way as a real
     * adapter's state.
     */
    private int state = BluetoothAdapter.STATE_OFF;
    private int scanInterval = 20;
    private int errorCount = 0;
    private int retryCount = 0;
    private int failureCount = 0;

    private String deviceName;
    private String deviceAddress;

    SimulatedBluetoothAdapter() {
        scanning = false;
        state = BluetoothAdapter.STATE_OFF;
        scanInterval = 20;
        errorCount = 0;
        advertising = false;
        enabled = true;
        retryCount = 0;
        failureCount = 0;

        deviceName = "SIMULATED_DEVICE";
        deviceAddress = "DE:AD:BE:EF:00:00";
    }

    public BluetoothLeAdvertiser getLeAdvertiser() {
        if (getState() != BluetoothAdapter.STATE_ON) {
            return null;
        }

        if (!isEnabled()) {
            return null;
        }

        return null;
    }

    public BluetoothLeScanner getLeScanner() {
        if (getState() != BluetoothAdapter.STATE_ON) {
            return null;
        }

        return null;
    }

    public int getState() {
        return this.state;
    }

    public boolean isEnabled() {
        // The enabled flag counts only while the state is STATE_ON; in any other state this
        // returns false.
        if (getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }

        return this.enabled;
    }

    @Deprecated
    public boolean startLeScan(LeScanCallback callback) {
        return startLeScanWithUuids(null, callback);
    }

    @Deprecated
    public boolean startLeScanWithUuids(UUID[] serviceUuids, LeScanCallback callback) {
        // Any service UUID filter is ignored; the result depends only on whether a callback object
        // was given.
        return callback != null;
    }

    @Deprecated
    public void stopLeScan(LeScanCallback callback) {
    }

    /**
     * A separate nested type, not BluetoothAdapter.LeScanCallback, so a real platform callback
     * cannot be passed to these methods.
     */
    public interface LeScanCallback {
    }
}
