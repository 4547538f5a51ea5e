/*
 * Crops the centre of each detected face, builds a blue-channel histogram from the crop and passes
 * it, with the face's normalized size, to a shared LuxEstimator. The processor then runs one
 * estimator frame and turns the estimator's flags into a FrameLightingResult. Subclasses decide
 * only whether flash is required. EXIF data, the size limit, lux and metrics are forwarded to the
 * same estimator, so processFace is expected to run once per camera frame after any EXIF update
 * for that frame.
 */
package com.jallelor.sdk.lighting;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.cameray.ExifData;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.state.FrameLightingResult;

import java.util.Map;

public abstract class AbstractFaceProcessor implements FaceProcessor {

    /**
     * Read once per processFace and passed to processFrame; when true, the estimator replaces its
     * v variable with the ISO formula result.
     */
    protected abstract boolean isFlashRequired();

    final FaceProcessor.ProcessorListener listener;
    final LuxEstimator estimator;
    private Bitmap previewBitmap;

    AbstractFaceProcessor(LightingContext lightingContext, FaceProcessor.ProcessorListener listener, CameraFrameSource cameraFrameSource) {
        this.estimator = new LuxEstimator(lightingContext, cameraFrameSource);
        this.listener = listener;
    }

    @Override public void setExifData(ExifData exifData) {
        estimator.setExifData(exifData);
    }

    @Override
    public final double getLux() {
        // Returns the lux formula result from the most recent processFrame, or 0.0 before the
        // first frame.
        return estimator.getNativeLux();
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    @Override
    public void setNormalizedSize(float normalisedSize) {
        // Becomes the estimator's defaultValue, which getMetrics reports as F; a null value cannot
        // reach the estimator here because the parameter is a primitive float.
        estimator.setSensorLimit(normalisedSize);
    }

    @Override
    public FrameLightingResult processFace(Bitmap bitmap, FaceFeature faceFeature) throws ProcessingException {
        // With no face, the size smoother is reset and the histogram dropped, so the h and ho
        // functions and the s variable fall back to -1 for this frame.
        if (faceFeature == null) {
            estimator.setExposureSmoothing(null);
            estimator.setHistogram(null);
            previewBitmap = null;
        } else {
            RectF box = faceFeature.getFaceBounds();
            final float width = box.right - box.left;
            // The crop removes 30% of the width from each side and 20% of the height from top and
            // bottom.
            final int left = (int) box.left + (int) (width * 0.6 / 2);
            final float height = box.bottom - box.top;
            final int top = (int) box.top + (int) (height * 0.4 / 2);
            // Each margin is truncated separately: for a box at left 10.7 with width 100 and
            // height 200, left = 10 + 30 = 40, crop width = 100 - 60 = 40, top offset 40 and crop
            // height = 200 - 80 = 120.
            previewBitmap = BitmapUtils.crop(bitmap, left, top, (int) width - (int) (width * 0.6 / 2) * 2, (int) height - (int) (height * 0.4 / 2) * 2);
            Histogram histogram = new Histogram(previewBitmap);
            // The size sample must be added before processFrame so the formulas for this frame see
            // it in s.
            estimator.setExposureSmoothing(faceFeature.getNormalizedSize());
            estimator.setHistogram(histogram);
        }
        // Runs even without a face so the flags and lux stay in step with the cleared inputs.
        estimator.processFrame(isFlashRequired());
        // The checks run in this fixed order and the first true flag decides the result, so when
        // several flags are set the earlier one hides the later ones.
        if (faceFeature == null) {
            return FrameLightingResult.NO_FACE;
        } else if (estimator.isTooCloseFlagValue()) {
            return FrameLightingResult.TOO_BRIGHT;
        } else if (estimator.isTooFarFlag()) {
            return FrameLightingResult.TOO_FAR;
        } else if (estimator.isTooBrightFlag()) {
            return FrameLightingResult.TOO_CLOSE;
        } else {
            return FrameLightingResult.READY;
        }
    }

    @Override
    public synchronized Map<String, Double> getMetrics() {
        return estimator.getMetrics();
    }

}
