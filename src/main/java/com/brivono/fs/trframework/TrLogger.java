/*
 * Static logging methods that take a sender class plus a header, message, command id or throwable;
 * the class holds one shared LogWriter in a static field, created when the class loads.
 */
package com.brivono.fs.trframework;

// Logging is disabled; every method here does nothing.
final class TrLogger {

    private static LogWriter sink = new LogWriter();

    static void logInfo(Class sender, long cmdIdNumber, String header) {
    }

    static void logDebug(Class sender, String header, String message) {
    }

    static void logDebugError(Class sender, String header, String message, Throwable exception) {
    }

    static void logInfoError(Class sender, String header, Throwable exception) {
    }

    static void logWarning(Class sender, String header, String message) {
    }

    static void logWarningError(Class sender, String header, String message, Throwable exception) {
    }

    static void logWarningThrowable(Class sender, String header, Throwable throwable) {
    }
}
