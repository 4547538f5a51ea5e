/*
 * A lighting detector that never uses the flash. It reports the flash as not required and ignores
 * requests to turn it on. It adds an "ld" entry of 1 to the metrics built by the base class.
 */
package com.jallelor.sdk.lighting;

import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.logging.IPLog;

import java.util.Map;

public class ContinuousLightingDetector extends AbstractFaceProcessor {
    private static final String TAG = AbstractFaceProcessor.class.getSimpleName();


    ContinuousLightingDetector(LightingContext lightingContext, FaceProcessor.ProcessorListener listener,
                               CameraFrameSource frameSource) {
        super(lightingContext, listener, frameSource);

        IPLog.d(TAG, "Started CONTINUOUS lighting detector");
    }

    @Override
    protected boolean isFlashRequired() {
        return false;
    }

    @Override
    public void setFlashEnabled(boolean enabled) {}

    @Override
    public synchronized Map<String, Double> getMetrics() {
        Map<String, Double> defaultMetrics = super.getMetrics();
        // Marks these metrics as coming from this detector.
        defaultMetrics.put("ld", 1d);
        return defaultMetrics;
    }
}
