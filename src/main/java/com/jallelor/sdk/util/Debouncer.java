/*
 * A value behind a time gate. update is both the input and the clock: a pending change is adopted
 * only during an update call, never by a timer. Both methods lock, so several threads may feed and
 * read it.
 */
package com.jallelor.sdk.util;

import android.os.SystemClock;

/**
 * Holds a value that only changes once a new value has been given for the whole delay without
 * another change in between.
 */
public class Debouncer<T> {
    private final long delayMillis;
    private T value;
    private T candidate;
    private long candidateSince;

    public Debouncer(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public synchronized T getValue() {
        return value;
    }

    /**
     * Returns the value after taking this update into account.
     */
    public synchronized T update(T newValue) {
        // Example with a 500 ms delay and value A: B at 0 ms starts B's wait and returns A, B at
        // 300 ms still returns A, and B at 500 ms returns B. A C in between restarts the wait; an
        // A in between cancels it.
        long now = SystemClock.elapsedRealtime();
        if (newValue == value || (newValue != null && newValue.equals(value))) {
            candidate = null;
            return value;
        }
        if (candidate == null || !candidate.equals(newValue)) {
            candidate = newValue;
            candidateSince = now;
        }
        if (now - candidateSince >= delayMillis) {
            value = candidate;
            candidate = null;
        }
        return value;
    }
}
