/*
 * Reads once, at construction, whether the app is debuggable and keeps that answer for the
 * screen's debug output.
 */
package com.jallelor.sdk.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The capture screen shows its debug text and histogram only in a debuggable build of the app.
 */
public class DebugSettings {
    private final boolean debugEnabled;

    public DebugSettings(Context context) {
        // FLAG_DEBUGGABLE follows the manifest's android:debuggable attribute, which is on in
        // debug builds.
        this.debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
