package com.brivono.fs.trframework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Connects a peripheral after an optional delay, and disconnects it.
 */
final class PeripheralConnector {
    static void connect(final Context context, final UUPeripheral peripheral, final boolean legacy, final long timeout,
                        final long delay, final PeripheralConnectCallback callback) {
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> peripheral.connect(context, timeout, callback), delay);
        } else {
            peripheral.connect(context, timeout, callback);
        }
    }

    static void disconnect(final UUPeripheral peripheral) {
        peripheral.disconnect();
    }
}
