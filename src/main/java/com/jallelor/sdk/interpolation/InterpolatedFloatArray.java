/*
 * Blends two float arrays element by element into a new array sized from startValue, so endValue
 * needs at least that length; {0, 10} to {2, 20} at 0.5 gives {1, 15}.
 */
package com.jallelor.sdk.interpolation;

public class InterpolatedFloatArray extends Interpolator<float[]> {
    public InterpolatedFloatArray(long j, float[] startValue, float[] endValue) {
        super(j, startValue, endValue);
    }

    @Override
    protected float[] interpolate(float f) {
        int length = this.startValue.length;
        float[] fArr = new float[length];
        for (int i = 0; i < length; i++) {
            float f2 = this.startValue[i];
            fArr[i] = f2 + ((this.endValue[i] - f2) * f);
        }
        return fArr;
    }
}
