/*
 * Forwards a cancellation to a listener by calling its onCancelled method, with no data carried.
 */
package com.jallelor.sdk.callback;

import com.jallelor.sdk.JalleLor;

public class CancelledCallback extends ListenerCallback {
    @Override
    public void dispatch(JalleLor.Listener listener) {
        listener.onCancelled();
    }
}
