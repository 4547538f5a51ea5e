package com.jallelor.sdk.cameray;

/**
 * The framing settings a capture session gives the camera and the lighting model.
 */
public interface CameraFrameSource {
    /**
     * How far to zoom into the sensor (1 = the whole sensor), at most maxZoom.
     */
    double getCropFactor(CameraType cameraType, Float maxZoom);

    /**
     * The limit the lighting formulas read as "z"; null when the session gives none.
     */
    Double getSensorLimit();
}
