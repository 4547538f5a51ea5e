package com.jallelor.sdk.cameray;

import android.graphics.Rect;

public final class CameraUtils {
    private CameraUtils() {
    }

    public static final class Crop {
        private Crop() {
        }

        /**
         * The centred region of the active array that a zoom of factor shows, e.g. factor 2 on
         * 4000x3000 gives 2000x1500 at (1000, 750).
         */
        public static Rect getCropRegion(Rect activeArray, double factor) {
            int width = (int) (activeArray.width() / factor);
            int height = (int) (activeArray.height() / factor);
            int left = activeArray.left + (activeArray.width() - width) / 2;
            int top = activeArray.top + (activeArray.height() - height) / 2;
            return new Rect(left, top, left + width, top + height);
        }
    }
}
