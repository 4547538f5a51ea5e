/*
 * Scans with service-UUID filters and advertises those UUIDs through the adapter's LE scanner and
 * advertiser, and reports results and failures asynchronously to BleEventListener. Both callbacks
 * are fields, so each stop call passes the same object its start call registered, which Android
 * needs to find the operation.
 */
package com.telmerex.mobile.sdk.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Advertising and scanning with the LE APIs of Android 5 and later.
 */
final class LollipopAdvertiser implements BleAdvertiserImpl {
    private final BluetoothAdapterWrapper adapter;
    private final BleEventListener listener;
    /**
     * Set only after a scanner was found, so a start without a scanner keeps the previous UUIDs
     * for resumeScanning.
     */
    private List<UUID> scanUuids;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            listener.onAdvertiseStarted(settingsInEffect);
        }

        @Override
        public void onStartFailure(int errorCode) {
            listener.onAdvertiseStateChanged(errorCode);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record is passed on with an empty array, so onDeviceFound
            // never gets null for it.
            listener.onDeviceFound(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes());
        }

        @Override
        public void onScanFailed(int errorCode) {
            listener.onScanStateChanged(errorCode);
        }
    };

    LollipopAdvertiser(BluetoothAdapterWrapper adapter, BleEventListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public boolean startScanning(List<UUID> uuids) {
        BluetoothLeScanner scanner = adapter.getLeScanner();
        // When the wrapper returns no scanner, the call reports false and changes nothing.
        if (scanner == null)
            return false;
        scanUuids = uuids;
        List<ScanFilter> filters = new ArrayList<>();
        // One filter per UUID; Android reports a result that matches any of them.
        for (UUID uuid : uuids)
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        // true only means the scan was requested; a failure arrives later through onScanFailed.
        return true;
    }

    @Override
    public void stopScanning() {
        BluetoothLeScanner scanner = adapter.getLeScanner();
        if (scanner != null)
            scanner.stopScan(scanCallback);
    }

    @Override
    public void resumeScanning() {
        // Does nothing until a startScanning has found a scanner.
        if (scanUuids != null) {
            stopScanning();
            startScanning(scanUuids);
        }
    }

    @Override
    public boolean startAdvertising(List<UUID> uuids, BleLib.BleLibCallback callback) {
        BluetoothLeAdvertiser advertiser = adapter.getLeAdvertiser();
        // Unlike scanning, a missing advertiser throws UnsupportedOperationException instead of
        // returning false.
        if (advertiser == null)
            throw new UnsupportedOperationException("LE advertising not supported");
        // The device name is left out, so the packet carries only the service UUIDs.
        AdvertiseData.Builder data = new AdvertiseData.Builder().setIncludeDeviceName(false);
        for (UUID uuid : uuids)
            data.addServiceUuid(new ParcelUuid(uuid));
        // Connectable so a reader can connect after seeing the advertisement. Low latency is
        // Android's most frequent advertising mode.
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(true)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).build();
        advertiser.startAdvertising(settings, data.build(), advertiseCallback);
        return true;
    }

    @Override
    public void stopAdvertising() {
        BluetoothLeAdvertiser advertiser = adapter.getLeAdvertiser();
        if (advertiser != null)
            advertiser.stopAdvertising(advertiseCallback);
    }
}
