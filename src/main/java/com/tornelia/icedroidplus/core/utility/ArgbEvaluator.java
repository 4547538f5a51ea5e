package com.tornelia.icedroidplus.core.utility;

import android.animation.TypeEvaluator;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator<Integer> {

    /**
     * A single instance of a ArgbEvaluator can be used here since it
     * does not have any internal state as it uses the parameter values to perform the operation.
     */
    private static final ArgbEvaluator sInstance = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return sInstance;
    }

    /**
     * Returns a gamma corrected interpolation between two colors based on a calculated value between the two colors (0 to 1 inclusive).
     * 0 would return "startValue" and 1 would return "endValue".
     * 
     * @param percentage A fraction between 0 and 1 that represents a percentage between the interval of startValue and endValue.
     * @param startValue Initial color of type Integer.
     * @param endValue End color of type integer.
     * @return The interpolated color.
     */
    @Override
    public Integer evaluate(float percentage, Integer startValue, Integer endValue) {

        /* Normalize alpha and convert color channels to linear space. */
        float startA = ((startValue >> 24) & 0xff) / 255f;
        // Gamma 2.2 turns each sRGB channel into roughly linear light before blending; alpha is
        // not gamma-encoded, so it stays linear.
        float startR = (float) Math.pow(((startValue >> 16) & 0xff) / 255f, 2.2);
        float startG = (float) Math.pow(((startValue >> 8) & 0xff) / 255f, 2.2);
        float startB = (float) Math.pow((startValue & 0xff) / 255f, 2.2);

        float endA = ((endValue >> 24) & 0xff) / 255f;
        float endR = (float) Math.pow(((endValue >> 16) & 0xff) / 255f, 2.2);
        float endG = (float) Math.pow(((endValue >> 8) & 0xff) / 255f, 2.2);
        float endB = (float) Math.pow((endValue & 0xff) / 255f, 2.2);

        /* Calculate values. */
        float a = startA + (endA - startA) * percentage;
        // Mixing in linear space avoids the dark middle of a straight sRGB blend. Halfway between
        // red and black the red channel is 0.5^(1/2.2)*255, about 186, not 128.
        float r = startR + (endR - startR) * percentage;
        float g = startG + (endG - startG) * percentage;
        float b = startB + (endB - startB) * percentage;

        a *= 255f;
        // Raising to 1/2.2 undoes the earlier gamma so the result is back in sRGB.
        r = (float) Math.pow(r, 1 / 2.2) * 255f;
        g = (float) Math.pow(g, 1 / 2.2) * 255f;
        b = (float) Math.pow(b, 1 / 2.2) * 255f;

        // The channels are rounded to 0..255 and packed as ARGB; when alpha rounds to 128 or more,
        // the shift sets the sign bit and the int is negative.
        int interpolatedColor = Math.round(a) << 24 |
                Math.round(r) << 16 |
                Math.round(g) << 8 |
                Math.round(b);
        return interpolatedColor;
    }
}
