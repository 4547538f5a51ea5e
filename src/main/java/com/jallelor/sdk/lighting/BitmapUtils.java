/*
 * Holds two helpers for the lighting package: a crop through Bitmap.createBitmap and the default
 * front-camera aperture.
 */
package com.jallelor.sdk.lighting;

import android.graphics.Bitmap;

final class BitmapUtils {
    /**
     * The f-number assumed for a front camera that reports none.
     */
    private static final double DEFAULT_APERTURE = 2.0;

    private BitmapUtils() {
    }

    static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height) {
        // The region must lie inside the bitmap; otherwise createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    static double getDefaultAperture() {
        return DEFAULT_APERTURE;
    }
}
