/*
 * Adds a white horizontal line to a GPU image pass at texture coordinate y, optionally moving it
 * over time. The shader adds 1 to each colour channel where 1 - |coord.y - y| reaches 0.995, a
 * band 0.01 high, so y = 0.5 lights rows 0.495 to 0.505. startAnimation builds an interpolator
 * from the current position, and every draw samples it and sets y before the parent draws.
 */
package com.jallelor.sdk.filter;

import android.opengl.GLES20;

import com.jallelor.sdk.graphics.gpuimage.int_.do_;
import com.jallelor.sdk.interpolation.FloatInterpolator;

import java.nio.FloatBuffer;

/**
 * Draws a bright horizontal line over the image at an animated y position.
 */
public class ScanLineFilter extends do_ {
    private FloatInterpolator interpolator;
    private int yLocation;
    private float yPosition;

    public ScanLineFilter() {
        super("precision highp float;\n\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float y;\n\nvoid main() {\n    float colorAdd = step(0.995, 1. - abs(textureCoordinate.y - y));\n    gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb + colorAdd, 1.);\n}\n");
    }

    @Override
    public void char__2() {
        super.char__2();
        this.yLocation = GLES20.glGetUniformLocation(int__2(), "y");
    }

    public void startAnimation(float f, long j) {
        this.interpolator = new FloatInterpolator(j, Float.valueOf(this.yPosition), Float.valueOf(f));
        this.interpolator.start();
    }

    @Override
    public void else__2() {
        super.else__2();
        setYPosition(0.0f);
    }

    public void setYPosition(float f) {
        this.yPosition = f;
        do__6(this.yLocation, f);
    }

    @Override
    public void do__12(int i, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        FloatInterpolator floatInterpolator = this.interpolator;
        if (floatInterpolator != null) {
            // Once the duration has passed, the interpolator keeps returning its end value, so the
            // line rests there.
            setYPosition(((Float) floatInterpolator.getValue()).floatValue());
        }
        super.do__12(i, floatBuffer, floatBuffer2);
    }
}
