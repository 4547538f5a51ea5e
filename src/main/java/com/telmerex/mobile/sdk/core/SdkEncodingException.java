package com.telmerex.mobile.sdk.core;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.SdkException;

/**
 * Thrown by the SdkUtils encoding helpers. It extends SdkException directly, not
 * SdkBaseException, so catching SdkException does not catch it.
 */
public class SdkEncodingException extends SdkException {

    public SdkEncodingException(SdkStatus pStatus) {
        super(pStatus);
    }

    public SdkEncodingException(SdkStatus pStatus, Throwable pThrowable) {
        super(pStatus, pThrowable);
    }

    /**
     * This override only delegates to the superclass.
     */
    @Override
    public SdkStatus getStatus() {
        return super.getStatus();
    }
}
