/*
 * Estimates frames per second as the inverse of a 10-sample moving average of frame intervals in
 * seconds. start() opens a pause, during which onFrame is ignored; stop() stores the pause length,
 * which the next onFrame subtracts from its interval and then clears. Frames 100 ms apart average
 * 0.1 s, so getFps returns 10.
 */
package com.jallelor.sdk.capture;

import com.jallelor.sdk.util.MovingAverage;

public class FpsCounter {
    private final MovingAverage frameTimes = new MovingAverage(10);
    /**
     * -1 until the first frame arrives; that frame only stores its timestamp and adds no interval.
     */
    private long lastFrameStart = -1;
    private volatile long pauseStart = -1;
    private long pausedDuration = 0;

    public float getFps() {
        return 1.0f / this.frameTimes.getAverage();
    }

    /** Records the time since the previous frame in seconds, minus any paused time. */
    public synchronized void onFrame() {
        if (isRunning()) {
            return;
        }
        long nanoTime = System.nanoTime();
        long j = this.lastFrameStart;
        if (j != -1) {
            this.frameTimes.add(((double) (nanoTime - j - this.pausedDuration)) / 1.0E9d);
        }
        this.lastFrameStart = nanoTime;
        this.pausedDuration = 0;
    }

    public boolean isRunning() {
        return this.pauseStart != -1;
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        this.pauseStart = System.nanoTime();
    }

    public synchronized void stop() {
        if (!isRunning()) {
            return;
        }
        this.pausedDuration = System.nanoTime() - this.pauseStart;
        this.pauseStart = -1;
    }
}
