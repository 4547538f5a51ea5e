/*
 * Defines the checked exception for BLE opening failures, pairing a message with one of the
 * numeric error codes declared here.
 */
package com.oblevex.justinmobile.sdk.exceptions;

/**
 * Error of the BLE opening, with its numeric code.
 */
public class JustinException extends Exception {

    public static final int INVALID_KEY_ERROR = 400;
    public static final int COMMAND_ALREADY_RUNNING_ERROR = 401;
    public static final int BLUETOOTH_NOT_SUPPORTED_ERROR = 403;
    public static final int BLUETOOTH_FEATURE_NOT_ENABLED_ERROR = 404;
    public static final int BLUETOOTH_NOT_INITIALIZED_ERROR = 405;
    public static final int NO_PERIPHERAL_FOUND_ERROR = 410;
    public static final int BLUETOOTH_SERVICE_NOT_FOUND_ERROR = 500;
    public static final int COARSE_LOCATION_PERMISSION_DENIED_ERROR = 501;
    public static final int COARSE_LOCATION_NOT_ENABLED_ERROR = 502;
    public static final int COMMUNICATION_ERROR = 510;

    /**
     * Set once in the constructor. Any int is accepted, so it need not match one of the constants
     * above.
     */
    private final int errorCode;

    public JustinException(final int errorCode, final String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Includes both the code and the message, so a log line shows which failure occurred
        // without calling getErrorCode.
        return "JustinException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
