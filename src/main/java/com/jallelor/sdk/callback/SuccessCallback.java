/*
 * Stores a result string and delivers it to the listener's onSuccess when dispatched, keeping the
 * base default of being final.
 */
package com.jallelor.sdk.callback;

import com.jallelor.sdk.JalleLor;

public class SuccessCallback extends ListenerCallback {
    private final String result;

    public SuccessCallback(String result) {
        this.result = result;
    }

    @Override
    public void dispatch(JalleLor.Listener listener) {
        listener.onSuccess(this.result);
    }
}
