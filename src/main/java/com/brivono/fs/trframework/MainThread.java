/*
 * Posts work to the main thread's looper or runs it on a shared cached thread pool, and sleeps
 * without throwing.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or in the background.
 */
final class MainThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts threads as needed and reuses idle ones, so runAsync never waits behind
     * earlier work.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    static void post(final Runnable runnable) {
        handler.post(runnable);
    }

    static void runAsync(final Runnable runnable) {
        background.execute(runnable);
    }

    static void sleep(final String tag, final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            TrLogger.logInfoError(MainThread.class, tag, e);
            // The interrupt flag is set again so that code after the sleep can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
