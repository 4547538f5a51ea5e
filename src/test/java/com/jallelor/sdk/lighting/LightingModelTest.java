/*
 * Builds a FaceProcessor the way the capture manager does, through ProcessorFactory, and checks
 * the verdict it gives for one frame. ProcessorFactory gets a camera description, lighting
 * formulas parsed from JSON, a listener and a frame source. The camera reports a 100 × 100
 * portrait preview with a max zoom of 1, and the frame source reports a crop factor of 1 and no
 * sensor limit. The listener ignores lock and loss events, so a verdict depends only on the bitmap
 * and the face feature.
 */
package com.jallelor.sdk.lighting;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.cameray.CameraInfo;
import com.jallelor.sdk.cameray.CameraType;
import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.cameray.PreviewSize;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.state.FrameLightingResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lighting model of one frame, as the capture manager builds and drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class LightingModelTest {
    private static final CameraInfo CAMERA = new CameraInfo() {
        @Override public PreviewSize getPreviewSize() { return new PreviewSize(100, 100); }
        @Override public Orientation getOrientation() { return Orientation.PORTRAIT; }
        @Override public Float getMaxZoom() { return 1f; }
        @Override public CameraType getCameraType() { return CameraType.CAMERA2; }
    };
    private static final CameraFrameSource SOURCE = new CameraFrameSource() {
        @Override public double getCropFactor(CameraType cameraType, Float maxZoom) { return 1; }
        @Override public Double getSensorLimit() { return null; }
    };
    private static final FaceProcessor.ProcessorListener LISTENER = new FaceProcessor.ProcessorListener() {
        @Override public void onFaceLost() { }
        @Override public void onLockChanged(boolean locked) { }
    };

    /**
     * The formulas go through org.json, so malformed text throws JSONException out of the test.
     */
    private static FaceProcessor processor(String formulas) throws Exception {
        return ProcessorFactory.create(CAMERA, LightingContext.fromJson(new JSONObject(formulas)), LISTENER, SOURCE);
    }

    private static Bitmap grey() {
        // The bitmap matches the preview size and holds one mid grey, rgb(120, 120, 120),
        // everywhere.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 120, 120));
        return bitmap;
    }

    @Test
    public void faceAtTheBottomEdgeIsCroppedInsideTheFrameAndJudged() throws Exception {
        FaceProcessor processor = processor("{}");
        // The face box spans the full width and the lower 40 rows, touching the bottom edge. It is
        // still judged READY, and the processor's preview bitmap comes out 40 × 24.
        FrameLightingResult result = processor.processFace(grey(), new FaceFeature(new RectF(0, 60, 100, 100), 0.5));
        assertEquals(FrameLightingResult.READY, result);
        assertEquals(40, processor.getPreviewBitmap().getWidth());
        assertEquals(24, processor.getPreviewBitmap().getHeight());

        // A 20 × 20 box centred in the frame is TOO_FAR, and a null feature is NO_FACE. Each case
        // builds its own processor, so the three verdicts do not depend on one another.
        assertEquals(FrameLightingResult.TOO_FAR, processor("{}").processFace(grey(), new FaceFeature(new RectF(40, 40, 60, 60), 0.2)));
        assertEquals(FrameLightingResult.NO_FACE, processor("{}").processFace(grey(), null));
    }
}
