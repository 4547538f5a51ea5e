package com.telmerex.mobile.sdk.exception;

import com.telmerex.mobile.sdk.core2.SdkException;
import com.telmerex.mobile.sdk.core2.SdkStatus;

/**
 * Special type of exception thrown by {@link com.telmerex.mobile.sdk.plugin.PluginBridge} implementations.
 * Carries an SdkStatus to provide detail information about the reason for this exception.
 */
public class PluginException extends SdkException {

    /**
     * Passes the status and cause straight to SdkException, so getStatus returns the given status
     * and getCause the given cause.
     */
    public PluginException(SdkStatus status, Throwable cause){
        super(status,cause);
    }
}
