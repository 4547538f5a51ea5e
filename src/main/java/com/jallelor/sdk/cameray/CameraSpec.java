package com.jallelor.sdk.cameray;

/**
 * Identifies one camera of the device.
 */
public interface CameraSpec {
    CameraType getCameraType();

    /**
     * The id the camera API opens the camera by.
     */
    String getIndexString();

    LensFacing getCameraLensFacing();

    int getIndex();
}
