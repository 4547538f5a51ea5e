/*
 * Adapts the GPUImage library's filter to the SDK's method names and fixes the vertex shader, so a
 * subclass supplies only a fragment shader.
 */
package com.jallelor.sdk.graphics.gpuimage.int_;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * The filter base the SDK's filters extend, under the names they use: the GPUImage library's
 * filter with the plain vertex shader. The library calls onInit, onInitialized and onDraw, which
 * reach a subclass's char__2, else__2 and do__12.
 */
public class do_ extends GPUImageFilter {

    public do_(String fragmentShader) {
        // The pass-through vertex shader leaves positions and texture coordinates unchanged.
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    /**
     * Final so that subclasses hook in through char__2; an override of char__2 must call the base
     * one, which runs the library's onInit.
     */
    @Override
    public final void onInit() {
        char__2();
    }

    public void char__2() {
        super.onInit();
    }

    @Override
    public final void onInitialized() {
        else__2();
    }

    public void else__2() {
        super.onInitialized();
    }

    @Override
    public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        do__12(textureId, cubeBuffer, textureBuffer);
    }

    public void do__12(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * The shader program handle, which a subclass uses to look up uniform locations once the
     * filter is initialised.
     */
    public int int__2() {
        return getProgram();
    }

    public void do__6(int location, float value) {
        setFloat(location, value);
    }
}
