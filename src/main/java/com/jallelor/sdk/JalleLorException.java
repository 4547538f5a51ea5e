/*
 * Defines the SDK's checked exception, which pairs a Reason with a localized title read from the
 * given Context's string resources. The message/reason constructor fills the message from
 * resources when the caller's message is empty, then derives the title from the reason. The cause
 * constructor keeps the wrapped exception and always uses a generic title. A server reason code
 * can be mapped to a Reason through the string-code constructor.
 */
package com.jallelor.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Error raised by the jalleLor SDK carrying a Reason and a localized title chosen from that reason.
 */
public class JalleLorException extends Exception {

    public enum Reason {
        ENCODER_ERROR,
        STREAMING_ERROR,
        UNSUPPORTED_DEVICE,
        CAMERA_PERMISSION_DENIED,
        SERVER_ERROR,
        MULTI_WINDOW_MODE_UNSUPPORTED,
        CAMERA_ERROR,
        LIGHTING_MODEL_ERROR,
        FACE_DETECTOR_ERROR,
        CAPTURE_ALREADY_ACTIVE_ERROR,
        ;

        /**
         * Only "invalid_device" maps to UNSUPPORTED_DEVICE; every other code, including unknown
         * ones, becomes STREAMING_ERROR. The code must be non-null, because switching on a null
         * String throws NullPointerException.
         */
        static Reason fromCode(final String code) {
            switch (code) {
                case "invalid_device": return UNSUPPORTED_DEVICE;
                default: return STREAMING_ERROR;
            }
        }
    }

    public JalleLorException(final Context ctx, final String reasonCode, final String message) {
        this(ctx, Reason.fromCode(reasonCode), message);
    }

    private final Reason reason;
    private final String title;

    public Reason getReason() {
        return this.reason;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Supplies a default message only for the two reasons whose resources carry separate title and
     * message text; every other reason yields null.
     */
    private static String messageFromReason(Context ctx, Reason reason) {
        switch(reason) {
            case CAMERA_PERMISSION_DENIED:
                return ctx.getString(R.string.jallelor__error_camera_permission_denied_message_android);
            case MULTI_WINDOW_MODE_UNSUPPORTED:
                return ctx.getString(R.string.jallelor__error_multi_screen_message);
            default: return null;
        }
    }

    /**
     * Covers all ten Reason values, so the final throw is reached only if a Reason is added
     * without a case here. SERVER_ERROR reuses the exception message as its title, so it must run
     * after the super constructor has set the message.
     */
    private String titleFromReason(Context ctx, Reason reason) {
        switch(reason) {
            case STREAMING_ERROR:
                return ctx.getString(R.string.jallelor__error_streaming);
            case ENCODER_ERROR:
                return ctx.getString(R.string.jallelor__error_encoder);
            case UNSUPPORTED_DEVICE:
                return ctx.getString(R.string.jallelor__error_device_not_supported);
            case CAMERA_PERMISSION_DENIED:
                return ctx.getString(R.string.jallelor__error_camera_permission_denied);
            case SERVER_ERROR:
                return getMessage() != null ? getMessage() : ctx.getString(R.string.jallelor__error_server_abort);
            case MULTI_WINDOW_MODE_UNSUPPORTED:
                return ctx.getString(R.string.jallelor__error_multi_screen_title);
            case CAMERA_ERROR:
                return ctx.getString(R.string.jallelor__error_camera);
            case LIGHTING_MODEL_ERROR:
                return ctx.getString(R.string.jallelor__error_lighting_model);
            case FACE_DETECTOR_ERROR:
                return ctx.getString(R.string.jallelor__error_face_detector);
            case CAPTURE_ALREADY_ACTIVE_ERROR:
                return ctx.getString(R.string.jallelor__error_capture_already_active);
        }
        throw new IllegalStateException("Unknown reason: " + reason);
    }

    public JalleLorException(final Context ctx, final Reason reason, final String message) {
        // An empty or null message falls back to the reason's default, e.g. SERVER_ERROR with ""
        // gets a null message, so its title becomes the server-abort string.
        super(TextUtils.isEmpty(message) ? messageFromReason(ctx, reason) : message);
        this.reason = reason;
        this.title = titleFromReason(ctx, reason);
    }

    public JalleLorException(final Context ctx, final Reason reason, final Exception e) {
        // Throwable(cause) sets the message to the cause's toString(), or to null when the cause
        // is null.
        super(e);
        this.reason = reason;
        this.title = ctx.getString(R.string.jallelor__error);
    }
}
