/*
 * Contract for per-frame face lighting checks: callers supply EXIF data and a size limit, call
 * processFace for each frame to get a lighting result, then read lux, the cropped face preview and
 * named metrics. ProcessorListener carries face-lost and lock-change callbacks.
 */
package com.jallelor.sdk.lighting;

import android.graphics.Bitmap;

import com.jallelor.sdk.cameray.ExifData;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.state.FrameLightingResult;

import java.util.Map;

public interface FaceProcessor {

    interface ProcessorListener {
        void onFaceLost();
        void onLockChanged(boolean locked);
    }

    Bitmap getPreviewBitmap();

    void setFlashEnabled(boolean isEnabled);

    void setExifData(ExifData data);

    double getLux();

    void setNormalizedSize(float size);

    FrameLightingResult processFace(Bitmap bitmap, FaceFeature faceFeature) throws ProcessingException;

    Map<String, Double> getMetrics();
}
