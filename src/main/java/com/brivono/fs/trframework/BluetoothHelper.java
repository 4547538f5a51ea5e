/*
 * Reports whether the phone supports BLE and what state its Bluetooth adapter is in, without
 * throwing when Bluetooth is absent.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the phone has BLE, and its Bluetooth adapter state.
 */
final class BluetoothHelper {
    static boolean isBleSupported(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** The adapter's state (BluetoothAdapter.STATE_*), or null without an adapter. */
    static Integer getState(final Context context) {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Either the system service or its adapter can be missing, and each gives null rather than
        // an exception. So null means no Bluetooth, as distinct from a state such as off.
        final BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null ? adapter.getState() : null;
    }
}
