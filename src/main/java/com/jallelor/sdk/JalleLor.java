package com.jallelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.jallelor.sdk.callback.ErrorCallback;
import com.jallelor.sdk.callback.ListenerCallback;
import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.core.CaptureManager;
import com.jallelor.sdk.ui.activity.JalleLorActivity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's entry: launch a face-capture session against a capture server with the session token
 * it issued, and hear how it ends through the registered listeners.
 */
public final class JalleLor {

    /**
     * Session events, on the main thread. Exactly one of cancelled, error, failure or success
     * ends a session.
     */
    public interface Listener {
        void onCancelled();

        void onError(JalleLorException exception);

        /**
         * The server judged the capture and refused it.
         */
        void onFailure(String code, String message);

        void onProcessing(double progress, String message);

        /**
         * The server accepted the capture; token is the session's token.
         */
        void onSuccess(String token);
    }

    public static class Options {
        public UI ui = new UI();

        public static class UI {
            public int fontResource = -1;
            public String fontPath = null;
            public Orientation orientation = Orientation.PORTRAIT;
            public int loadingTintColor = Color.LTGRAY;
            public int readyTintColor = Color.GREEN;
            public int notReadyTintColor = Color.RED;
            public boolean enableScreenshots = false;
            public boolean autoStartDisabled = false;
            public int logoImageResource = -1;
            public Drawable logoImageDrawable = null;
        }
    }

    private static final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private static CaptureManager captureManager;

    private JalleLor() {
    }

    public static void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public static void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the capture screen for the session of token on the capture server at streamingUrl.
     * While another session runs, this one ends at once with CAPTURE_ALREADY_ACTIVE_ERROR.
     */
    public static void launch(Context context, String streamingUrl, String token, Options options) {
        synchronized (JalleLor.class) {
            if (captureManager != null) {
                dispatch(new ErrorCallback(new JalleLorException(context,
                        JalleLorException.Reason.CAPTURE_ALREADY_ACTIVE_ERROR, (String) null)));
                return;
            }
            captureManager = new CaptureManager(context.getApplicationContext(), streamingUrl, token,
                    options != null ? options : new Options());
        }
        Intent intent = new Intent(context, JalleLorActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static synchronized CaptureManager getCaptureManager() {
        return captureManager;
    }

    /**
     * Hands the callback to every listener.
     */
    public static void dispatch(ListenerCallback callback) {
        for (Listener listener : listeners) {
            callback.dispatch(listener);
        }
    }

    /**
     * Called by a session once it has ended, so that the next one can be launched.
     */
    public static synchronized void release(CaptureManager manager) {
        if (captureManager == manager) {
            captureManager = null;
        }
    }
}
