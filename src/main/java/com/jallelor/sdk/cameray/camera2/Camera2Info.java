/*
 * Reads one camera's characteristics once and keeps what a session needs: its id, sensor
 * orientation, active array size, the zoom limit passed in, the chosen preview size and a target
 * FPS range. Preview size candidates come from the SurfaceTexture output sizes, and the injected
 * selector makes the choice. The FPS range comes from FpsRangeSelector with a target of 30.
 * Getters return stored values, except that the preview size getters build a new PreviewSize with
 * the same dimensions each time.
 */
package com.jallelor.sdk.cameray.camera2;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import com.jallelor.sdk.cameray.CameraException;
import com.jallelor.sdk.cameray.CameraInfo;
import com.jallelor.sdk.cameray.CameraType;
import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.cameray.PreviewSize;
import com.jallelor.sdk.cameray.PreviewSizeSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the properties of a camera.
 */
@SuppressWarnings("WeakerAccess")
public class Camera2Info implements CameraInfo {

    private final String cameraId;
    private final PreviewSize previewSize;
    private final Range<Integer> fpsRange;
    private final Float maxZoom;
    private final Orientation orientation;
    private final Rect activeArraySize;

    /**
     * Throws CameraException when the stream configuration map or sensor orientation is missing,
     * before any preview size is chosen.
     */
    Camera2Info(String cameraId, CameraCharacteristics characteristics, Float maxZoom, PreviewSizeSelector previewSizeSelector) throws CameraException {
        this.cameraId = cameraId;
        this.maxZoom = maxZoom;

        final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        final Integer orientationDegrees = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Read but not checked for null, unlike the map and orientation below.
        activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (map == null) throw new CameraException(CameraException.ErrorCode.CAMERA_ERROR, "StreamConfiguration unavailable");
        if (orientationDegrees == null) throw new CameraException(CameraException.ErrorCode.CAMERA_ERROR, "Camera orientation unavailable");
        orientation = Orientation.findByDegrees(orientationDegrees);

        final List<PreviewSize> previewSizes = new ArrayList<>();
        // Only SurfaceTexture output sizes are offered, so the choice is limited to sizes the
        // preview surface supports.
        for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
            previewSizes.add(new PreviewSize(size.getWidth(), size.getHeight()));
        }

        previewSize = previewSizeSelector.selectPreviewSize(CameraType.CAMERA2, previewSizes);

        // Returns the range whose upper bound is 30 (or 30000 when the first listed range has a
        // lower bound above 1000); otherwise the nearest upper bound, preferring one below the
        // target. E.g. upper bounds 15, 24 and 60 yield the range ending at 24.
        fpsRange = FpsRangeSelector.selectFpsRange(characteristics, 30);
    }

    /**
     * Package-private twin of getPreviewSize; both return a new object with the same width and
     * height.
     */
    PreviewSize copyPreviewSize() {
        return new PreviewSize(previewSize.getWidth(), previewSize.getHeight());
    }

    @Override
    public PreviewSize getPreviewSize() {
        return new PreviewSize(previewSize.getWidth(), previewSize.getHeight());
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public CameraType getCameraType() {
        return CameraType.CAMERA2;
    }

    @Override
    public Float getMaxZoom() {
        return maxZoom;
    }

    public Rect getActiveArraySize() {
        return activeArraySize;
    }

    String getCameraId() {
        return cameraId;
    }

    Range<Integer> getFpsRange() {
        return fpsRange;
    }
}
