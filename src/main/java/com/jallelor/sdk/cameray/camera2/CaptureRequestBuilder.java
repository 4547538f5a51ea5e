/*
 * Wraps a preview-template request builder that targets one surface and is set up fully in the
 * constructor. It applies continuous-picture autofocus, the FPS range from Camera2Info, a crop
 * region when the frame source asks for zoom, and a center metering region with AE and AWB
 * unlocked. Callers can then toggle the AE/AWB lock or remove the surface before calling build,
 * which returns a request made from the settings at that moment.
 */
package com.jallelor.sdk.cameray.camera2;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.view.Surface;

import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.cameray.CameraType;
import com.jallelor.sdk.cameray.CameraUtils;

/**
 * Encapsulates building of a {@link CaptureRequest}.
 */
class CaptureRequestBuilder {

    private CaptureRequest.Builder requestBuilder;

    CaptureRequestBuilder(CameraDevice device, Camera2Info cameraInfo, Surface surface, CameraFrameSource frameSource) throws CameraAccessException {
        requestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        requestBuilder.addTarget(surface);

        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, cameraInfo.getFpsRange());

        // The frame source turns the camera's max zoom into a crop factor; values of 1 or less
        // mean no crop.
        final double cropFactor = frameSource.getCropFactor(CameraType.CAMERA2, cameraInfo.getMaxZoom());

        // With no crop, SCALER_CROP_REGION stays unset and the template default applies.
        if (cropFactor > 1) {
            final Rect rect = CameraUtils.Crop.getCropRegion(cameraInfo.getActiveArraySize(), cropFactor);
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
        }

        // Covers the middle 20% of the active array in each dimension; e.g. 4000x3000 gives a box
        // at (1600, 1200) sized 800x600, centered since 0.4 + 0.1 = 0.5.
        MeteringRectangle meteringRegion = new MeteringRectangle(
            (int)( 0.4f * cameraInfo.getActiveArraySize().width()), (int) (0.4f * cameraInfo.getActiveArraySize().height()),
            (int)( 0.2f * cameraInfo.getActiveArraySize().width()), (int) (0.2f * cameraInfo.getActiveArraySize().height()),
                MeteringRectangle.METERING_WEIGHT_MAX
        );

        // Sets both locks to false explicitly, so a later setAeAwbLock(true) is the only way they
        // become locked.
        setAeAwbLock(false);
        setMeteringRegion(meteringRegion);
    }

    /**
     * Set whether the auto exposure and auto white balance locks should be set
     */
    void setAeAwbLock(boolean aeAwbLocked){
        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK,aeAwbLocked);
        requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK,aeAwbLocked);
    }

    /**
     * Set the auto-exposure Metering Region
     * @param meteringRegion The MeteringRegion to set
     */
    private void setMeteringRegion(MeteringRectangle meteringRegion){
        requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{meteringRegion});
    }

    /**
     * Remove the surface from the request targets
     * @param surface the surface to remove
     */
    void removeSurface(Surface surface){
        // Affects only requests built after this call.
        requestBuilder.removeTarget(surface);
    }

    /**
     * Can be called again after further changes; each call returns a request with the current
     * settings.
     */
    CaptureRequest build(){
        return requestBuilder.build();
    }
}
