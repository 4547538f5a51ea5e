package com.jallelor.sdk.cameray;

import java.util.List;

/**
 * Picks the preview size to open the camera with from the sizes it offers.
 */
public interface PreviewSizeSelector {
    PreviewSize selectPreviewSize(CameraType cameraType, List<PreviewSize> sizes);
}
