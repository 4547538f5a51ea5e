/*
 * Starts one lock opening at a time by handing the key and listener to a new device scanner,
 * stopping the scanner of any earlier call first.
 */
package com.ixvobex.smartphone_key;

import android.content.Context;

import com.ixvobex.smartphone_key.ble.DeviceScanner;
import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;
import com.ixvobex.smartphone_key.receiver.LockResult;

/**
 * Opens locks with guest keys; a new opening stops the one before.
 */
public class LockManager {

    private final Context context;
    private DeviceScanner scanner;

    public LockManager(Context context) {
        // Keeps the application context, not the caller's context.
        this.context = context.getApplicationContext();
    }

    public synchronized void openLock(IxvobexKey key, LockListener listener) {
        if (scanner != null) {
            scanner.stopScan();
        }
        scanner = new DeviceScanner(context, key, listener);
        // A scanner that failed to set up is dropped, and the listener hears
        // BLUETOOTH_NOT_AVAILABLE with no battery data.
        if (!scanner.isInitialized()) {
            scanner = null;
            listener.onFailure(new OpenResult(LockResult.BLUETOOTH_NOT_AVAILABLE, key.getRoomNumber()));
            return;
        }
        scanner.startScan();
    }
}
