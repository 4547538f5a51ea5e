package com.telmerex.mobile.sdk.core;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.common.types.StatusException;

/**
 * Thrown by the SdkUtils encoding helpers. It extends StatusException directly, not
 * SdkBaseException, so catching SdkException does not catch it.
 */
public class SdkEncodingException extends StatusException {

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
