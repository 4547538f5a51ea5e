package com.jallelor.sdk.cameray;

/**
 * A camera that cannot be opened or configured.
 */
public class CameraException2 extends Exception {

    public enum ErrorCode {
        CAMERA_ERROR
    }

    private final ErrorCode errorCode;

    public CameraException2(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return errorCode + ": " + getMessage();
    }
}
