/*
 * Models the states a session reports as a family of nested subclasses, each overriding only the
 * isBusy, isFinal or isReady flags it needs; all three are false by default. StateListener works
 * with them as a visitor: notifyListener hands delivery to MathUtils.post, and deliver calls
 * visitState for every state, then the one visit method that matches the concrete subclass.
 * FailedState, FinalState and CallbackState are final, ProcessingState and ShapeState are busy,
 * and a ReadinessState is ready only for a READY status. The base toString caches the simple class
 * name, and several subclasses append their own details to it.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.JalleLorException;
import com.jallelor.sdk.callback.ListenerCallback;
import com.jallelor.sdk.overlay.tiles.Tile;
import com.jallelor.sdk.utils.MathUtils;

public abstract class State {
    /**
     * Filled lazily by toString with the simple class name and reused afterwards; subclasses that
     * build their own text without calling super leave it unset.
     */
    private String name;

    public static final class FailedState extends State {
        private final JalleLorException exception;

        public FailedState(JalleLorException jalleLorException) {
            this.exception = jalleLorException;
        }

        public JalleLorException getException() {
            return this.exception;
        }

        @Override
        public String toString() {
            return super.toString() + " - " + this.exception.getReason().toString() + " - " + this.exception.getMessage();
        }

        @Override
        public boolean isFinal() {
            return true;
        }
    }

    public static final class FinalState extends State {
        @Override
        public boolean isFinal() {
            return true;
        }
    }

    public static final class ProcessingState extends State {
        private final String message;
        private final double progress;

        public ProcessingState(double progress, String message) {
            this.progress = progress;
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

        public double getProgress() {
            return this.progress;
        }

        @Override
        public String toString() {
            return super.toString() + " (" + this.progress + " - " + this.message + ")";
        }

        @Override
        public boolean isBusy() {
            return true;
        }
    }

    public static final class ReadinessState extends State {
        private final String label;
        private final FrameLightingResult status;

        public ReadinessState(String label, FrameLightingResult status) {
            this.label = label;
            this.status = status;
        }

        @Override
        public boolean isReady() {
            // Only the READY status counts as ready; any other FrameLightingResult, or null, gives
            // false.
            return this.status == FrameLightingResult.READY;
        }

        public FrameLightingResult getStatus() {
            return this.status;
        }

        public String getLabel() {
            return this.label;
        }

        @Override
        public String toString() {
            // Builds its text from the class name directly instead of the cached base name, so the
            // label does not appear in it.
            return ReadinessState.class.getSimpleName() + " (" + this.status + ")";
        }
    }

    public static final class ShapeState extends State {
        private final int index;
        private final Tile shape;
        private final float size;

        /**
         * Empty marker: there is no tile, so isEmptyShape returns true, and index and size are
         * zero.
         */
        public ShapeState() {
            this.shape = null;
            this.index = 0;
            this.size = 0.0f;
        }

        /**
         * The third argument is accepted but not stored; only shape, index and size are kept.
         */
        public ShapeState(Tile shape, int index, float ignored, float size) {
            this.shape = shape;
            this.index = index;
            this.size = size;
        }

        public boolean isEmptyShape() {
            return this.shape == null;
        }

        public int getIndex() {
            return this.index;
        }

        public Tile getShape() {
            return this.shape;
        }

        @Override
        public String toString() {
            return super.toString() + " (" + this.shape + ")";
        }

        public float getSize() {
            return this.size;
        }

        /**
         * Busy for the empty marker as well, since this flag does not depend on whether a tile is
         * held.
         */
        @Override
        public boolean isBusy() {
            return true;
        }
    }

    public static final class SlowState extends State {
        private final boolean slow;

        public SlowState(boolean slow) {
            this.slow = slow;
        }

        public boolean isSlow() {
            return this.slow;
        }

        @Override
        public String toString() {
            // Appends the suffix only when slow is true, so a non-slow state prints just
            // SlowState.
            String str = this.slow ? " - SLOW!" : "";
            return SlowState.class.getSimpleName() + str;
        }
    }

    public interface StateListener {
        void visitCallback(CallbackState callbackState);

        void visitFailed(FailedState failedState);

        void visitFinal(FinalState finalState);

        void visitProcessing(ProcessingState processingState);

        void visitReadiness(ReadinessState readinessState);

        void visitShape(ShapeState shapeState);

        void visitSlow(SlowState slowState);

        void visitState(State state);

        /**
         * Does not call the listener itself: delivery runs as a task passed to MathUtils.post, so
         * its thread and timing depend on that method.
         */
        static void notifyListener(final State state, final StateListener stateListener) {
            MathUtils.post(() -> deliver(stateListener, state));
        }

        /**
         * Every state reaches visitState before its specific visit method, so a listener gets two
         * calls per state. The checks are exclusive and every named subclass is final, so exactly
         * one specific method runs. Any other State subclass throws IllegalStateException, but
         * only after visitState has already been called.
         */
        static void deliver(StateListener stateListener, State state) {
            stateListener.visitState(state);
            if (state instanceof SlowState) {
                stateListener.visitSlow((SlowState) state);
            } else if (state instanceof ReadinessState) {
                stateListener.visitReadiness((ReadinessState) state);
            } else if (state instanceof ShapeState) {
                stateListener.visitShape((ShapeState) state);
            } else if (state instanceof ProcessingState) {
                stateListener.visitProcessing((ProcessingState) state);
            } else if (state instanceof FailedState) {
                stateListener.visitFailed((FailedState) state);
            } else if (state instanceof FinalState) {
                stateListener.visitFinal((FinalState) state);
            } else if (state instanceof CallbackState) {
                stateListener.visitCallback((CallbackState) state);
            } else {
                throw new IllegalStateException("Unhandled state!");
            }
        }
    }

    public static final class CallbackState extends State {
        private final ListenerCallback callback;

        public CallbackState(ListenerCallback callback) {
            this.callback = callback;
        }

        public ListenerCallback getCallback() {
            return this.callback;
        }

        /**
         * Final regardless of the wrapped callback, so StateMachine refuses further changes once
         * it holds one, even when the callback's own isFinal is false.
         */
        @Override
        public boolean isFinal() {
            return true;
        }
    }

    @Override
    public String toString() {
        if (this.name == null) {
            this.name = getClass().getSimpleName();
        }
        return this.name;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isFinal() {
        return false;
    }

    public boolean isReady() {
        return false;
    }
}
