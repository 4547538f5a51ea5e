package com.telmerex.mobile.sdk.core2;

/**
 * A special type of SdkException which references an SdkStatus object.
 */
public final class StatusException extends SdkException {

    /**
     * Sole public constructor
     * @param status Status object with error code and description.
     * @param cause throwable object.
     */
    public StatusException(SdkStatus status, Throwable cause){
        // The status is kept as given, and null is not checked.
        super(status,cause);
    }
}
