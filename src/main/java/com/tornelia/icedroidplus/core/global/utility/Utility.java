/*
 * Static helpers shared across the app: a blank-string test, device and build checks, screen size,
 * and posting a body to a URL. Every post goes through the one IceClient created with this class;
 * post and postXML differ only in the content type they pass.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;

/**
 * Helpers used across the app; the ICS requests go through the one IceClient.
 */
public final class Utility {
    private static final IceClient iceClient = new IceClient();

    private Utility() {
    }

    public static IceClient getIceClient() {
        return iceClient;
    }

    public static boolean isStringNullOrEmpty(String value) {
        // Trims before testing, so a string of only spaces counts as empty, as null does.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isTabletDevice(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp measures the screen's shorter side, so the answer does not change
        // when the device rotates.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static ServiceResponse post(String url, String json) {
        return iceClient.post(url, json, "application/json");
    }

    public static ServiceResponse postXML(String url, String xml) {
        return iceClient.post(url, xml, "text/xml");
    }

    /** Size of the screen area the app can use (without system decorations). */
    public static Point getAppUsableScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
