/*
 * Keeps one boxed running value under a lock. Null marks "no sample yet", and reset restores that
 * state.
 */
package com.jallelor.sdk.utils;

/**
 * Exponential smoothing: each sample moves the value by factor of the difference; the first
 * sample is taken as it is.
 */
public class ValueSmoother {
    private final double factor;
    private Double value;

    public ValueSmoother(double factor) {
        this.factor = factor;
    }

    public synchronized void addSample(double sample) {
        // With factor 0.25, value 10 and sample 18, the value becomes 10 + 0.25 × 8 = 12. Factor 1
        // follows each sample; factor 0 keeps the first.
        value = (value == null) ? sample : value + factor * (sample - value);
    }

    /**
     * Null until the first sample.
     */
    public synchronized Double getValue() {
        return value;
    }

    public synchronized void reset() {
        value = null;
    }
}
