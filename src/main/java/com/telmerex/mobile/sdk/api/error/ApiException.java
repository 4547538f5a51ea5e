/*
 * Exception in the API error package that hands its SdkStatus unchanged to SdkException's
 * constructor.
 */
package com.telmerex.mobile.sdk.api.error;

import com.telmerex.mobile.sdk.core2.SdkException;
import com.telmerex.mobile.sdk.core2.SdkStatus;

/**
 * Carries an SdkStatus describing the failure to the caller.
 */
public class ApiException extends SdkException {
    public ApiException(SdkStatus status) {
        super(status);
    }
}
