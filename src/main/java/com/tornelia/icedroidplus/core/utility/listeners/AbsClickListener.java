/*
 * Gives subclasses isSafeToHandleClick to gate their onItemClick. The time of the last accepted
 * click is kept per listener instance.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.os.SystemClock;
import android.widget.AdapterView;

/**
 * A list-item click listener that ignores a second click coming within a short time of the first.
 */
public abstract class AbsClickListener implements AdapterView.OnItemClickListener {
    private static final long MIN_INTERVAL_MS = 600;
    private long lastClick;

    protected boolean isSafeToHandleClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: a click accepted at 10,000 ms followed by one at 10,400 gives 400 < 600, so the
        // second is rejected. lastClick stays at 10,000, so a click at 10,650 passes.
        if (now - lastClick < MIN_INTERVAL_MS) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
