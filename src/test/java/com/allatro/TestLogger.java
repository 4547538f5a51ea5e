/*
 * A Logger for tests that stores each message in a public list, prefixed with a one-letter level.
 * Errors also go to standard output together with their throwable, which is not stored.
 * extendContext hands back this same logger, and forceLogUpload does nothing.
 */
package com.allatro;

import com.allatro.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Keeps the lines the SDK logs, for the tests to read. */
public class TestLogger implements Logger {
    public final List<String> lines = new ArrayList<>();

    @Override public void debug(String message) { lines.add("D " + message); }
    @Override public void info(String message) { lines.add("I " + message); }
    @Override public void warning(String message) { lines.add("W " + message); }
    @Override public void error(String message, Throwable throwable) { lines.add("E " + message); System.out.println("E " + message + " " + throwable); }
    @Override public Logger extendContext(Map<String, String> context) { return this; }
    @Override public void forceLogUpload() { }
}
