package com.telmerex.mobile.sdk.backend;

import com.telmerex.mobile.sdk.cache.SdkStatusException;
import com.telmerex.mobile.sdk.core2.SdkStatus;

/**
 * Defines an exception of type BackendException that represents issues during requests to the BackendService
 */
public class BackendException extends SdkStatusException {

    /**
     * Wraps a status from a failed backend request so callers can read it through getStatus.
     */
    public BackendException(SdkStatus status) {
        super(status);
    }

    /**
     * Keeps the underlying failure as the cause alongside the status.
     */
    public BackendException(SdkStatus status, Throwable cause) {
        super(status, cause);
    }
}
