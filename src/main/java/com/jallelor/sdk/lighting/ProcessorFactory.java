/*
 * Chooses a face processor by camera API type: CAMERA1 gets LegacyLightingDetector and CAMERA2
 * gets ContinuousLightingDetector. Any other type, or a null type, returns null, so callers must
 * check the result before use.
 */
package com.jallelor.sdk.lighting;

import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.cameray.CameraInfo;
import com.jallelor.sdk.cameray.CameraType;

public class ProcessorFactory {

    public static FaceProcessor create(CameraInfo cameraInfo, LightingContext lightingContext, FaceProcessor.ProcessorListener listener, CameraFrameSource cameraFrameSource) {
        final CameraType cameraType = cameraInfo.getCameraType();
        if (cameraType != null) {
            switch (cameraType) {
                case CAMERA1:
                    return new LegacyLightingDetector(lightingContext, listener, cameraFrameSource);
                case CAMERA2:
                    return new ContinuousLightingDetector(lightingContext, listener, cameraFrameSource);
                default:
                    break;
            }
        }
        return null;
    }

}
