/*
 * Carries a failure code and message captured at construction and hands both, in that order, to
 * the listener's onFailure when dispatched.
 */
package com.jallelor.sdk.callback;

import com.jallelor.sdk.JalleLor;

public class FailureCallback extends ListenerCallback {
    private final String code;
    private final String message;

    public FailureCallback(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void dispatch(JalleLor.Listener listener) {
        listener.onFailure(this.code, this.message);
    }
}
