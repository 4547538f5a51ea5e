/*
 * Describes one Camera2 camera by index, lens facing and name, and always reports its type as
 * CAMERA2.
 */
package com.jallelor.sdk.cameray.camera2;

import com.jallelor.sdk.cameray.CameraSpec;
import com.jallelor.sdk.cameray.CameraType;
import com.jallelor.sdk.cameray.LensFacing;

@SuppressWarnings("WeakerAccess")
public class Camera2Spec implements CameraSpec {

    private final int cameraIndex;
    private final LensFacing lensFacing;
    private final String cameraName;

    public Camera2Spec(int cameraIndex, LensFacing lensFacing, String cameraName) {
        this.cameraIndex = cameraIndex;
        this.lensFacing = lensFacing;
        this.cameraName = cameraName;
    }

    @Override
    public CameraType getCameraType() {
        return CameraType.CAMERA2;
    }

    @Override
    public String getIndexString() {
        // Returns the camera name and not the numeric index.
        return cameraName;
    }

    @Override
    public LensFacing getCameraLensFacing() {
        return lensFacing;
    }

    @Override
    public int getIndex() {
        return cameraIndex;
    }

    @Override
    public String toString() {
        // Shows the name and lens facing only; the index is left out.
        return "Camera2Spec{" +
                "id=\'" + cameraName + '\'' +
                ", cameraLensFacing=" + lensFacing +
                '}';
    }
}
