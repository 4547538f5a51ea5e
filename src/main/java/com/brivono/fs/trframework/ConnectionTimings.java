package com.brivono.fs.trframework;

import java.util.ArrayList;

/**
 * Times a broker session as a relay of phases: each start call ends the previous phase's timer and
 * starts the next, so connect flows into authenticate, request, RTC update and host session, whose
 * start also ends the close timer. startStep counts sessions, and getStepIndex returns that count
 * minus one, never below zero. addStepTimer appends a running step timer, and only the newest one
 * is stopped. finishTimings ends the total, calls setEnd(false) on each phase timer, and backdates
 * the close timer to the total start if it never started. getTotal adds the connect, auth and
 * request durations to all step durations.
 */
class ConnectionTimings {
    final TimeRange totalTimer = new TimeRange();
    final TimeRange connectTimer = new TimeRange();
    final TimeRange authTimer = new TimeRange();
    final TimeRange requestTimer = new TimeRange();
    final TimeRange updateRtcTimer = new TimeRange();
    final TimeRange hostTimer = new TimeRange();
    final TimeRange readTimer = new TimeRange();
    final TimeRange closeTimer = new TimeRange();
    final ArrayList<TimeRange> stepTimers = new ArrayList<>();
    int sessionCount = 0;
    int connectCount = 0;
    int authCount = 0;
    int requestCount = 0;
    int updateCount = 0;
    int hostCount = 0;
    int readCount = 0;
    int closeCount = 0;
    int txStatusCount = 0;

    int getStepIndex() {
        int index = sessionCount - 1;
        if (index < 0) { index = 0; }
        return index;
    }

    void startTotal() {
        this.totalTimer.markStart();
    }

    void finishTimings() {
        totalTimer.markEnd();

        connectTimer.setEnd(false);
        authTimer.setEnd(false);
        requestTimer.setEnd(false);
        updateRtcTimer.setEnd(false);
        hostTimer.setEnd(false);
        readTimer.setEnd(false);

        if(closeTimer.startTime == 0)
            closeTimer.startTime = totalTimer.startTime;
        closeTimer.setEnd(false);

        stopCurrentStep();
    }

    void startStep() {
        this.sessionCount += 1;
        connectTimer.setStart(this.sessionCount == 1);
    }

    void startConnect() {
        connectTimer.markEnd();
        ++connectCount;

        authTimer.markStart();
    }

    void startAuthenticate() {
        authTimer.markEnd();
        ++authCount;

        requestTimer.markStart();
    }

    void startRequest() {
        requestTimer.markEnd();
    }

    void finishRequest() {
        updateRtcTimer.markStart();
    }

    void startUpdateRtc() {
        updateRtcTimer.markEnd();
    }

    void finishUpdateRtc() {
        hostTimer.markStart();
    }

    void startHostSession() {
        hostTimer.markEnd();
        finishClose();
    }

    void startRead() {
        readTimer.markStart();
    }
    void finishRead() {
        readTimer.markEnd();
    }

    void startClose() {
        closeTimer.markStart();
    }

    void reset() {
    }

    void addStepTimer() {
        TimeRange timer = new TimeRange();
        timer.markStart();
        stepTimers.add(timer);
    }

    void stopCurrentStep() {
        if(stepTimers.size() > 0)
            stepTimers.get(stepTimers.size() - 1).markEnd();
    }

    long getConnectTotal() {
        return
            connectTimer.getDuration() + authTimer.getDuration() +
            requestTimer.getDuration();
    }

    long getStepTotal() {
        long totalStepTime = 0;
        for(TimeRange timer : stepTimers)
            totalStepTime += timer.getDuration();
        return totalStepTime;
    }

    long getTotal() {
        return getConnectTotal() + getStepTotal();
    }

    private void finishClose() {
        closeTimer.markEnd();
    }
}
