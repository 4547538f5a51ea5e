/*
 * Holds the JalleLorException given at construction and passes that same exception to the
 * listener's onError when dispatched; it stays final through the base default.
 */
package com.jallelor.sdk.callback;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.JalleLorException;

public class ErrorCallback extends ListenerCallback {
    private final JalleLorException exception;

    public ErrorCallback(JalleLorException jalleLorException) {
        this.exception = jalleLorException;
    }

    @Override
    public void dispatch(JalleLor.Listener listener) {
        listener.onError(this.exception);
    }
}
