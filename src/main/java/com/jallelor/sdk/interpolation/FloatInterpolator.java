/*
 * Linearly blends two Floats as start + f × (end − start), so 0.2 to 0.6 at f = 0.5 gives 0.4.
 */
package com.jallelor.sdk.interpolation;

public class FloatInterpolator extends Interpolator<Float> {
    public FloatInterpolator(long j, Float f, Float f2) {
        super(j, f, f2);
    }

    @Override
    protected Float interpolate(float f) {
        return Float.valueOf(((Float) this.startValue).floatValue() + ((f) * (((Float) this.endValue).floatValue() - ((Float) this.startValue).floatValue())));
    }
}
