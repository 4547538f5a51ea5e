package com.brivono.fs.trframework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Connects a peripheral on the main thread, and disconnects it.
 */
final class PeripheralConnector {
    static void connect(final Context context, final UUPeripheral peripheral, final boolean legacy, final long timeout,
                        final long disconnectTimeout, final PeripheralCallback2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> peripheral.connect(context, callback));
    }

    static void disconnect(final UUPeripheral peripheral) {
        peripheral.disconnect();
    }
}
