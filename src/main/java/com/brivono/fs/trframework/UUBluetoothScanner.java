/*
 * Runs one BLE scan at a time through the platform's LE scanner. Each result first meets an ignore
 * list keyed by device address, then becomes a peripheral through the given factory and goes
 * through the filters in order; only a result that no filter rejects reaches the listener.
 * Addresses ignored for good stay ignored across scans until they are cleared.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * A BLE scan that turns each result into a peripheral through a factory, runs it through the
 * filters and reports what passes.
 */
final class UUBluetoothScanner {
    interface Listener {
        void onPeripheralFound(UUBluetoothScanner scanner, UUPeripheral peripheral);
    }

    private final Context context;
    /**
     * Holds the addresses rejected with IgnoreForever; they are checked before the factory runs,
     * so such devices cost nothing on later results.
     */
    private final HashSet<String> ignored = new HashSet<>();
    private boolean scanning;
    /**
     * The callback of the running scan; stopScan needs this same object to stop that scan.
     */
    private ScanCallback callback;

    UUBluetoothScanner(final Context context) {
        this.context = context;
    }

    /** Only the LE scanner API is used; the choice is accepted. */
    void setUseLollipopScanningApi(final boolean useLollipopApi) {
    }

    private BluetoothLeScanner leScanner() {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }

    /** Starts scanning. */
    void startScanning(final PeripheralFactory factory, final UUID[] services, final ScanSettings settings,
           final ArrayList<UUPeripheralFilter> filters, final Listener listener) {
        // Stopping first keeps only one callback registered, so a second call replaces the earlier
        // scan.
        stopScanning();
        final BluetoothLeScanner scanner = leScanner();
        // With no Bluetooth manager, adapter or LE scanner, the scan does not start: isScanning
        // stays false and the listener is never called.
        if (scanner == null) {
            return;
        }
        final List<ScanFilter> scanFilters = new ArrayList<>();
        // Each service UUID gets its own scan filter; when services is null, no scan filter is
        // added.
        if (services != null) {
            for (final UUID uuid : services) {
                scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        callback = new ScanCallback() {
            @Override
            public void onScanResult(final int callbackType, final ScanResult result) {
                final BluetoothDevice device = result.getDevice();
                if (ignored.contains(device.getAddress())) {
                    return;
                }
                final byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                final UUPeripheral peripheral = factory.createPeripheral(device, result.getRssi(), record);
                // Filters run in list order, and the first IgnoreOnce or IgnoreForever ends the
                // check; a peripheral is reported only when every filter answers something else.
                // The peripheral is built before the filters because they judge it.
                if (filters != null) {
                    for (final UUPeripheralFilter filter : filters) {
                        final UUPeripheralFilter.Result r = filter.shouldDiscoverPeripheral(peripheral);
                        if (r == UUPeripheralFilter.Result.IgnoreForever) {
                            ignored.add(device.getAddress());
                            return;
                        } else if (r == UUPeripheralFilter.Result.IgnoreOnce) {
                            return;
                        }
                    }
                }
                listener.onPeripheralFound(UUBluetoothScanner.this, peripheral);
            }
        };
        // Null settings fall back to the defaults of a fresh ScanSettings.Builder.
        scanner.startScan(scanFilters, settings != null ? settings : new ScanSettings.Builder().build(), callback);
        scanning = true;
    }

    /** Stops scanning. */
    void stopScanning() {
        final BluetoothLeScanner scanner = leScanner();
        if (scanner != null && callback != null) {
            scanner.stopScan(callback);
        }
        // The callback and flag are cleared even when no scanner can be reached, so isScanning
        // reads false after any stop.
        callback = null;
        scanning = false;
    }

    boolean isScanning() {
        return scanning;
    }

    /** Forgets the peripherals ignored for good. */
    void clearIgnoredDevices() {
        ignored.clear();
    }

    /** Lets the device be reported again. */
    void removeIgnoredDevice(final BluetoothDevice device) {
        if (device != null) {
            ignored.remove(device.getAddress());
        }
    }
}
