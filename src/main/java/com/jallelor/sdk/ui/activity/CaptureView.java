/*
 * Calls the capture flow makes on its screen: preview view, display orientation, camera
 * permission, debug text, histogram and progress, plus the inherited state visitor callbacks.
 */
package com.jallelor.sdk.ui.activity;

import android.graphics.Bitmap;

import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.state.State;
import com.jallelor.sdk.graphics.gpuimage.GPUImageView;

public interface CaptureView extends State.StateListener {
    void finish();

    GPUImageView getGpuImageView();

    Orientation getOrientation();

    void requestCameraPermission();

    void setDebugText(String debugText);

    void setHistogramImage(Bitmap histogramImage);

    void setProgress(double progress);
}
