/*
 * Formats epoch milliseconds for log lines through DateUtil, as UTC or as local time.
 */
package com.brivono.fs.trframework;

/**
 * Times for the log.
 */
final class TimeUtils {
    static String formatTime(final long millis) {
        return DateUtil.formatUtc(millis);
    }

    static String formatTimestamp(final long millis) {
        return DateUtil.formatLocal(millis);
    }
}
