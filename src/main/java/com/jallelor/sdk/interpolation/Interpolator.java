package com.jallelor.sdk.interpolation;

/**
 * Moves from a start value to an end value over a duration in milliseconds,
 * once started; before that the start value is returned.
 */
public abstract class Interpolator<T> {
    private final long duration;
    final T endValue;
    final T startValue;
    /**
     * -1 means not started yet.
     */
    private long startTime = -1;

    protected abstract T interpolate(float f);

    Interpolator(long duration, T startValue, T endValue) {
        this.duration = duration;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public T getValue() {
        T t = this.startValue;
        if (startTime == -1) {
            return t;
        }
        // Elapsed time is clamped to the duration, so the value holds at endValue once the time is
        // up. With duration 400 and 100 ms elapsed, f is 0.25.
        return interpolate(((float) Math.min(System.currentTimeMillis() - startTime, duration)) / ((float) duration));
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }
}
