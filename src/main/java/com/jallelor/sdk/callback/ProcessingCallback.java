/*
 * Reports a progress value and message to the listener's onProcessing; unlike the other callbacks
 * it overrides isFinal to return false, marking an intermediate update rather than an ending.
 */
package com.jallelor.sdk.callback;

import com.jallelor.sdk.JalleLor;

public class ProcessingCallback extends ListenerCallback {
    private final String message;
    private final double progress;

    public ProcessingCallback(double progress, String message) {
        this.progress = progress;
        this.message = message;
    }

    @Override
    public void dispatch(JalleLor.Listener listener) {
        listener.onProcessing(this.progress, this.message);
    }

    @Override
    public boolean isFinal() {
        return false;
    }
}
