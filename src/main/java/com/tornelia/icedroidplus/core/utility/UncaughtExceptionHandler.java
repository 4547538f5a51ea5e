/*
 * Chains crash handling: uncaughtException logs the thread name, package name and throwable
 * through IceLogger, then passes the same thread and throwable on.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

/**
 * Logs a crash of the thread it is set on, then hands it to the handler that was there before.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    /**
     * Captured at construction, so this is whichever default handler was set at that moment. If
     * none was set, the crash is only logged.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public UncaughtExceptionHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        IceLogger.e("UncaughtException", "Crash in " + thread.getName() + " of " + context.getPackageName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
