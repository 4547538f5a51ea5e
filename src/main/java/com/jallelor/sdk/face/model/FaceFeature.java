/*
 * Holds a face's bounding rectangle together with its relative width; the capture code's face
 * finder builds it and passes it to the lighting processor.
 */
package com.jallelor.sdk.face.model;

import android.graphics.RectF;

/**
 * A face found in a frame: its box in the frame's pixels and its width as a fraction of the
 * frame's width.
 */
public class FaceFeature {
    private final RectF faceBounds;
    private final double normalizedSize;

    public FaceFeature(RectF faceBounds, double normalizedSize) {
        this.faceBounds = faceBounds;
        this.normalizedSize = normalizedSize;
    }

    public RectF getFaceBounds() {
        return faceBounds;
    }

    /**
     * The primitive is boxed on return, so the result is never null.
     */
    public Double getNormalizedSize() {
        return normalizedSize;
    }
}
