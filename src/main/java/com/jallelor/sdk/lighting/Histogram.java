/*
 * Counts how many pixels of a bitmap fall on each of the 256 blue-channel levels and ignores the
 * red, green and alpha channels; percentile queries then run over those counts.
 */
package com.jallelor.sdk.lighting;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Histogram {

    private final int[] blueCounts = new int[256];
    private final int pixelCount;

    public Histogram(Bitmap bitmap) {
        int size = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < size; i++) {
            blueCounts[Color.blue(pixels[i])]++;
        }
        pixelCount = size;
    }

    public int percentile(double percentile) {
        int count = 0;
        // Returns the first level whose running count exceeds the truncated target: with 10 pixels
        // and 0.5 the target is 5, so the level holding the 6th pixel is returned. An empty
        // bitmap, or a percentile of 1 or more, yields -1.
        final int target = (int) (pixelCount * percentile);
        for (int i = 0; i < blueCounts.length; i++) {
            count += blueCounts[i];
            if (count > target) {
                return i;
            }
        }
        return -1;
    }

}
