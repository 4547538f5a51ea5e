/*
 * Tracks a lock flag set by setFlashEnabled and, on each frame, decides whether to ask the
 * listener to unlock or to call onFaceLost. While locked, frames go through the superclass
 * processing, and the estimator judges from the time since the last lock change whether to unlock.
 * A missing face also unlocks. Unlocked frames are not processed.
 */
package com.jallelor.sdk.lighting;

import android.graphics.Bitmap;

import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.logging.IPLog;
import com.jallelor.sdk.state.FrameLightingResult;

import java.util.Map;

public class LegacyLightingDetector extends AbstractFaceProcessor {

    private static final String TAG = AbstractFaceProcessor.class.getSimpleName();

    private boolean locked = false;
    /**
     * Set when the estimator allows unlocking, so the next unlocked frame calls onFaceLost even
     * without a face.
     */
    private boolean unlockPending = false;

    /**
     * Time of the last setFlashEnabled call; frame durations are measured from it.
     */
    private long lockTimestamp = 0L;

    LegacyLightingDetector(LightingContext context, FaceProcessor.ProcessorListener listener, CameraFrameSource frameSource) {
        super(context, listener, frameSource);
        IPLog.w(TAG, "Started LEGACY lighting detector");
    }

    private boolean shouldUnlock(long durationMillis) throws ProcessingException {
        return estimator.checkUnlocked(durationMillis);
    }

    private void resetLock() {
        estimator.resetDefaults();
    }

    @Override
    public void setFlashEnabled(boolean flashEnabled) {
        locked = flashEnabled;
        // Enabling and disabling both restart the timer.
        lockTimestamp = System.currentTimeMillis();
        if (flashEnabled) {
            resetLock();
        }
    }

    @Override
    public FrameLightingResult processFace(Bitmap bitmap, FaceFeature faceFeature) throws ProcessingException {
        // Example: lock at 1000 ms, frame at 3500 ms gives 2500 ms, logged as 2.5s.
        long durationMillis = System.currentTimeMillis() - lockTimestamp;
        IPLog.i(TAG, "Legacy: FRAME " + (locked ? "LOCKED" : "UNLOCKED") + " for " + durationMillis / 1000.0 + "s");
        if (locked) {
            final FrameLightingResult result = super.processFace(bitmap, faceFeature);
            if (faceFeature == null) {
                //lost face - unlock
                IPLog.i(TAG, "Legacy: NO FACE UNLOCK...");
                // Does not set unlockPending, so a later unlocked frame calls onFaceLost only if a
                // face returns or checkLocked passes.
                listener.onLockChanged(false);
            } else if (shouldUnlock(durationMillis)) {
                //face present and the estimator allows it - trigger unlocking
                IPLog.i(TAG, "Legacy: SHOULD UNLOCK...");
                unlockPending = true;
                listener.onLockChanged(false);
            }
            return result;

        } else if (faceFeature != null || unlockPending || shouldCapturePhoto(durationMillis)) {
            IPLog.i(TAG, "Legacy: PHOTO");
            // Clearing the flag means one pending unlock triggers onFaceLost once.
            unlockPending = false;
            listener.onFaceLost();
        }
        // Unlocked frames always return null.
        return null;
    }

    private boolean shouldCapturePhoto(long durationMillis) throws ProcessingException {
        return estimator.checkLocked(durationMillis);
    }

    @Override
    protected boolean isFlashRequired() {
        return true;
    }

    @Override
    public synchronized Map<String, Double> getMetrics() {
        Map<String, Double> metrics = super.getMetrics();
        metrics.put("ld", 0.0);
        return metrics;
    }
}
