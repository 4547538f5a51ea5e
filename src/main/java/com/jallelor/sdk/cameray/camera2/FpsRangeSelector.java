package com.jallelor.sdk.cameray.camera2;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

public class FpsRangeSelector {

    static Range<Integer> selectFpsRange(CameraCharacteristics cameraCharacteristics, int targetFps) {
        final Range<Integer>[] ranges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

        // The first range's lower bound decides whether all ranges are scaled by 1000, so the
        // array must be non-empty.
        final Range<Integer> fixedRange = ranges[0];

        // Scale the target fps when the ranges are reported multiplied by 1000
        final int adjustedFps = adjustTargetFps(fixedRange.getLower(), targetFps);

        return findClosestRange(ranges, adjustedFps);
    }

    /**
     * Prefers an exact upper bound; otherwise a range whose upper bound is below the target beats
     * one above it, and among ranges on the same side the nearest wins, with ties keeping the
     * earlier one. Example: target 30 with uppers 24, 60 and 15 picks 24.
     */
    private static Range<Integer> findClosestRange(Range<Integer>[] ranges, int targetFps) {
        Range<Integer> bestRange = null;

        for (Range<Integer> range : ranges) {
            if (range.getUpper() == targetFps) {
                return range;
            }

            if (bestRange != null) {
                // Skip if the new range is above the target and the current is below
                if (range.getUpper() > targetFps && bestRange.getUpper() < targetFps) {
                    continue;
                }

                // Take the new range if it is less than the target and the current is more
                if (range.getUpper() < targetFps && bestRange.getUpper() > targetFps) {
                    bestRange = range;
                    continue;
                }

                // Skip if the current range is closer than the new range
                final int dCurrent = targetFps - range.getUpper();
                final int dBest = targetFps - bestRange.getUpper();
                if (Math.abs(dCurrent) >= Math.abs(dBest)) {
                    continue;
                }
            }

            bestRange = range;
        }

        return bestRange;
    }

    private static int adjustTargetFps(int lowerFps, int targetFps) {
        // Lower bounds above 1000 mean units of 1/1000 fps, so a target of 30 becomes 30000.
        if (lowerFps > 1000) {
            return 1000 * targetFps;
        }
        return targetFps;
    }

}
