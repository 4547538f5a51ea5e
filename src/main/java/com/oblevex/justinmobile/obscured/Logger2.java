package com.oblevex.justinmobile.obscured;

import android.util.Log;

/**
 * Logger of one class, written to the Android log under the class's simple name.
 */
public class Logger2 {

    private final String tag;

    Logger2(final String tag) {
        this.tag = tag;
    }

    public void debug(final String message) {
        Log.d(tag, message);
    }

    public void warn(final String message) {
        Log.w(tag, message);
    }
}
