/*
 * Holds the authority and URI that other apps use to reach the analytics table of the DPC app's
 * content provider. Neither class can be instantiated.
 */
package com.tornelia;

import android.net.Uri;

/**
 * Content-provider contract of the in-room device's DPC app: its analytics table holds the device's
 * analytics properties as rows of (key, value), and notifies observers of the URI when they change.
 */
public final class IntelityDpcContracts {
    public static final String AUTHORITY = "com.tornelia.dpc.contracts";
    static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private IntelityDpcContracts() {
    }

    public static final class Analytics {
        /**
         * The base URI with the path segment analytics appended.
         */
        public static final Uri URI_ANALYTICS = Uri.withAppendedPath(BASE_URI, "analytics");

        private Analytics() {
        }
    }
}
