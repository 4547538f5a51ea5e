package com.jallelor.sdk.cameray;

/**
 * A camera that cannot be opened or configured.
 */
public class CameraException extends Exception {

    public enum ErrorCode {
        CAMERA_ERROR
    }

    private final ErrorCode errorCode;

    public CameraException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return errorCode + ": " + getMessage();
    }
}
