package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Monitors system Bluetooth adapter state broadcasts and calls a {@link StateListener} instance
 * when a change occurs.
 */
class BluetoothStateReceiver extends BroadcastReceiver {

    private Context context;
    private StateListener listener;

    /**
     * Callback for Bluetooth state edges. Implementations receive the new state value
     * when a state change system broadcast is delivered.
     */
    interface StateListener {
        /**
         * Called from the system receiver callback with the new Bluetooth adapter state.
         * The state value corresponds to a {@code BluetoothAdapter.STATE_*} constant, or
         * {@code null} if the broadcast carried no state.
         *
         * @param state the new Bluetooth state integer, or {@code null} if not provided in the broadcast
         */
        void onStateChanged(Integer state);
    }

    /**
     * Creates a new Bluetooth state receiver and registers it for adapter state changes
     * on the application context.
     *
     * @param context Context used to obtain the application context. (Cannot be null.)
     */
    /*package*/
    BluetoothStateReceiver(Context context) {
        // Registering on the application context keeps the receiver from holding a shorter-lived
        // context. Registration happens in the constructor, so a broadcast arriving before
        // setListener is dropped.
        this.context = context.getApplicationContext();

        registerForEvent(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    /**
     * Optional listener for state edges.
     *
     * @param listener Listener for state edges.
     */
    void setListener(StateListener listener) {
        this.listener = listener;
    }

    private void registerForEvent(String event) {
        try {
            // A failed registration is only logged; the receiver then gets no broadcasts, and the
            // listener is not called.
            context.registerReceiver(this, new IntentFilter(event));
        } catch (Exception e) {
            TrLogger.logInfoError(getClass(), "registerForEvent", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String ACTION_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";

        // The previous state is read only for the log message.
        if (ACTION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
            int state = -1;
            if (intent.hasExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE)) {
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            }
            int newState = -1;
            if (intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
                newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
            TrLogger.logDebug(getClass(), "onReceive", "Bluetooth state changed from " + state + " to " + newState);
            // -1 marks a missing EXTRA_STATE and reaches the listener as null.
            notifyListener(newState != -1 ? newState : null);
        }
    }

    private void notifyListener(Integer state) {
        try {
            // Reading the field once means a concurrent setListener(null) between the check and
            // the call cannot cause a NullPointerException. Listener exceptions are caught and
            // logged, so they do not escape onReceive.
            StateListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onStateChanged(state);
            }
        } catch (Exception e) {
            TrLogger.logInfoError(getClass(), "notifyListener", e);
        }
    }

}
