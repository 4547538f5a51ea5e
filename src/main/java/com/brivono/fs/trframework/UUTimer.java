/*
 * Keeps at most one timer per id in a static map that all timers share, guarded by the class lock.
 * A timer fires only while it is still the map's entry for its id, so cancelling or replacing it
 * also stops a callback that is already posted. A repeating timer posts itself again before its
 * delegate runs.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Named timers on the main looper: starting a timer under a name replaces the one running under it.
 */
final class UUTimer {
    interface TimerDelegate {
        void onTimer(UUTimer timer, Object userInfo);
    }

    private static final HashMap<String, UUTimer> active = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String id;
    private final long interval;
    private final boolean repeat;
    private final Object userInfo;
    private final TimerDelegate delegate;
    /**
     * Each timer has one Runnable, so removeCallbacks matches the object that was posted.
     */
    private final Runnable fire = this::fire;

    UUTimer(final String id, final long interval, final boolean repeat, final Object userInfo, final TimerDelegate delegate) {
        this.id = id;
        this.interval = interval;
        this.repeat = repeat;
        this.userInfo = userInfo;
        this.delegate = delegate;
    }

    /** Starts a one-shot timer under the id. */
    static UUTimer startTimer(final String id, final long interval, final Object userInfo, final TimerDelegate delegate) {
        final UUTimer timer = new UUTimer(id, interval, false, userInfo, delegate);
        timer.start();
        return timer;
    }

    /** The timer running under the id, or null. */
    static synchronized UUTimer findActiveTimer(final String id) {
        return active.get(id);
    }

    /** Cancels the timer running under the id. */
    static synchronized void cancelActiveTimer(final String id) {
        final UUTimer timer = active.remove(id);
        if (timer != null) {
            handler.removeCallbacks(timer.fire);
        }
    }

    /** Starts this timer, replacing any under its id. */
    void start() {
        // This is the same lock the static synchronized methods take, so the cancel and the put
        // happen as one step.
        synchronized (UUTimer.class) {
            cancelActiveTimer(id);
            active.put(id, this);
        }
        handler.postDelayed(fire, interval);
    }

    private void fire() {
        synchronized (UUTimer.class) {
            // A timer replaced or cancelled after its post was queued finds another entry or none
            // here, and does nothing.
            if (active.get(id) != this) {
                return;
            }
            if (repeat) {
                handler.postDelayed(fire, interval);
            } else {
                active.remove(id);
            }
        }
        // The delegate runs outside the lock, so it can start or cancel timers itself.
        if (delegate != null) {
            delegate.onTimer(this, userInfo);
        }
    }
}
