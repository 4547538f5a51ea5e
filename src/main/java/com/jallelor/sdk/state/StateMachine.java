/*
 * Holds the current State behind synchronized methods and forwards each accepted change to a
 * StateListener. It starts in a non-slow SlowState and ignores every change once the current state
 * reports final. When one readiness update follows another, the new status is passed through a
 * Debouncer before the state is accepted.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.logging.IPLog;
import com.jallelor.sdk.util.Debouncer;

public final class StateMachine {
    private final State.StateListener listener;
    /**
     * Volatile as well as guarded by the synchronized methods; it starts as the shared static
     * initialState instance.
     */
    private volatile State state = initialState;
    private final Debouncer<FrameLightingResult> throttle = new Debouncer<>(750L);
    private static final String logTag = "for";
    private static final State initialState = new State.SlowState(false);

    public StateMachine(State.StateListener stateListener) {
        this.listener = stateListener;
    }

    public synchronized void setState(State state) {
        if (this.state.isFinal()) {
            IPLog.d(logTag, "Ignoring state change to " + state + " as already in final state!");
            return;
        }
        // Consecutive readiness updates are dropped while the debounced status stays the same
        if ((this.state instanceof State.ReadinessState) && (state instanceof State.ReadinessState)) {
            // getValue is read before update is called. The new state is dropped when that earlier
            // value is the same object that update returns, so only a change in the debounced
            // status is stored and reported.
            if (this.throttle.getValue() == this.throttle.update(((State.ReadinessState) state).getStatus())) {
                return;
            }
        }
        this.state = state;
        State.StateListener.notifyListener(this.state, this.listener);
    }

    public synchronized State getState() {
        return this.state;
    }
}
