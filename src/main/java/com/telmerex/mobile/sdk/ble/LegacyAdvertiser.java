/*
 * Scans through BluetoothAdapterWrapper's startLeScan and passes every found device, its signal
 * strength and its raw scan record to BleEventListener.onDeviceFound. Any call to advertise
 * throws.
 */
package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

/**
 * Scanning with the LE scan of Android 4.3/4.4, which cannot advertise.
 */
final class LegacyAdvertiser implements BleAdvertiserImpl {
    private final BluetoothAdapterWrapper adapter;
    private final BleEventListener listener;
    /**
     * Null until the first startScanning, then the UUIDs that resumeScanning starts with again.
     */
    private List<UUID> scanUuids;

    /**
     * A single field instance, so that stopLeScan gets the same callback object that startLeScan
     * registered.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            listener.onDeviceFound(device, rssi, scanRecord);
        }
    };

    LegacyAdvertiser(BluetoothAdapterWrapper adapter, BleEventListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public boolean startScanning(List<UUID> uuids) {
        // The UUIDs are kept only for resumeScanning. The scan itself gets no UUID filter, so
        // onDeviceFound sees every device.
        scanUuids = uuids;
        return adapter.startLeScan(scanCallback);
    }

    @Override
    public void stopScanning() {
        adapter.stopLeScan(scanCallback);
    }

    @Override
    public void resumeScanning() {
        if (scanUuids != null) {
            stopScanning();
            startScanning(scanUuids);
        }
    }

    @Override
    public boolean startAdvertising(List<UUID> uuids, BleLib.BleLibCallback callback) {
        throw new UnsupportedOperationException("LE advertising needs Android 5");
    }

    @Override
    public void stopAdvertising() {
    }
}
