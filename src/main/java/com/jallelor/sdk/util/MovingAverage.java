/*
 * A fixed ring buffer of n doubles with a running sum, so add and getAverage take the same time
 * for any n; n must be at least 1.
 */
package com.jallelor.sdk.util;

/**
 * Mean of the last n values added.
 */
public class MovingAverage {
    private final double[] values;
    private int count;
    private int next;
    private double sum;

    public MovingAverage(int n) {
        this.values = new double[n];
    }

    public synchronized void add(double value) {
        // Once the buffer is full, the oldest value (about to be overwritten at next) leaves the
        // sum. With n = 3, adding 1, 2, 3 and then 4 gives sums 6 and 9 and averages 2 and 3.
        if (count == values.length) {
            sum -= values[next];
        } else {
            count++;
        }
        values[next] = value;
        sum += value;
        next = (next + 1) % values.length;
    }

    /**
     * 0 before the first value.
     */
    public synchronized float getAverage() {
        return count == 0 ? 0f : (float) (sum / count);
    }
}
