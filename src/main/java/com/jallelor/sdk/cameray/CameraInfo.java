package com.jallelor.sdk.cameray;

/**
 * Properties of an opened camera.
 */
public interface CameraInfo {
    PreviewSize getPreviewSize();

    Orientation getOrientation();

    Float getMaxZoom();

    CameraType getCameraType();
}
