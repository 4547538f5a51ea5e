/*
 * Subclasses the GPUImage library's view only to add do__5, which pauses rendering; both
 * constructors pass straight to the library, and the attribute one serves layout inflation.
 */
package com.jallelor.sdk.graphics.gpuimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera preview on the GPU: the GPUImage library's view under the name the SDK uses.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pauses the rendering while the screen is stopped.
     */
    public void do__5() {
        onPause();
    }
}
