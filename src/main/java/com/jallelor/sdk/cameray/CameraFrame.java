package com.jallelor.sdk.cameray;

import android.graphics.Bitmap;

/**
 * One YUV 4:2:0 camera frame, whatever camera API produced it.
 */
public interface CameraFrame {
    int getWidth();

    int getHeight();

    long getTimestamp();

    /**
     * Greyscale bitmap of the luma plane, one pixel per scale x scale block.
     */
    Bitmap toBitmap(int scale);

    /**
     * The frame laid out for the given MediaCodec colour format.
     */
    byte[] getBytes(int codec);

    byte[] toNv21();
}
