/*
 * Adapts the digital-key SDK's Logger interface to IceLogger, sending every level under the one
 * tag "AllatroSdk".
 */
package com.tornelia.icedroidplus.core.global.utility;

import com.allatro.android.logger.Logger;

/**
 * The logger the app hands to the digital-key SDK: its lines go to the app's own log.
 */
public class IceAllatroLogger implements Logger {
    private static final String TAG = "AllatroSdk";

    @Override
    public void debug(String message) {
        IceLogger.d(TAG, message);
    }

    @Override
    public void info(String message) {
        IceLogger.i(TAG, message);
    }

    @Override
    public void warning(String message) {
        IceLogger.w(TAG, message);
    }

    @Override
    public void error(String message, Throwable throwable) {
        IceLogger.e(TAG, message, throwable);
    }

    @Override
    public Logger extendContext(java.util.Map<String, String> context) {
        // Uses the interface's default body, which Java reaches through the DefaultImpls class
        // that Kotlin generates for interface defaults.
        return Logger.DefaultImpls.extendContext(this, context);
    }

    @Override
    public void forceLogUpload() {
    }
}
