/*
 * Supplies the phone's ANDROID_ID and a readable hardware and OS summary.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The phone's identity: a hardware id for key derivation and a description for the debug log.
 */
final class DeviceInfo {
    static String getHardwareId(final Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null, so callers can use the id directly.
        return id != null ? id : "";
    }

    static String getDeviceDescription(final Context context) {
        // Gives text of the form "<maker> <model>, Android <release> (<sdk level>)".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }
}
