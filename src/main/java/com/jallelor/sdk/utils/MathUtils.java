/*
 * Static numeric helpers plus a main-thread poster. The Handler is bound to the main looper when
 * the class loads, so post works from any thread.
 */
package com.jallelor.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class MathUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MathUtils() {
    }

    public static int clamp(int value, int min, int max) {
        // When min exceeds max the result is always min: clamp(5, 10, 0) gives max(10, 0) = 10.
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double valueOrDefault(Double value, double defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Runs the task on the main thread, after what is already queued there.
     */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
