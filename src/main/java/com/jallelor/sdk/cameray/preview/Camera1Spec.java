/*
 * Describes one camera of the CAMERA1 type as a fixed pair of a numeric index and a lens facing.
 * The index is exposed both as an int and as decimal text, and every getter returns the value
 * captured at construction.
 */
package com.jallelor.sdk.cameray.preview;

import com.jallelor.sdk.cameray.CameraSpec;
import com.jallelor.sdk.cameray.CameraType;
import com.jallelor.sdk.cameray.LensFacing;

public class Camera1Spec implements CameraSpec {
    private final int index;
    private final LensFacing cameraLensFacing;

    public Camera1Spec(int index, LensFacing cameraLensFacing) {
        this.index = index;
        this.cameraLensFacing = cameraLensFacing;
    }

    @Override
    public CameraType getCameraType() {
        return CameraType.CAMERA1;
    }

    @Override
    public String getIndexString() {
        // Converts the index to its decimal text, so index 1 gives "1".
        return "" + getIndex();
    }

    @Override
    public LensFacing getCameraLensFacing() {
        return cameraLensFacing;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "Camera1Spec{" +
                "index=" + index +
                ", cameraLensFacing=" + cameraLensFacing +
                '}';
    }
}
