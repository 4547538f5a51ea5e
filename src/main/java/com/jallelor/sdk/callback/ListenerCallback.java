/*
 * Base for listener events: each subclass chooses which listener method dispatch calls, and an
 * event is final unless a subclass overrides isFinal.
 */
package com.jallelor.sdk.callback;

import com.jallelor.sdk.JalleLor;

public abstract class ListenerCallback {
    public abstract void dispatch(JalleLor.Listener listener);

    public boolean isFinal() {
        return true;
    }
}
