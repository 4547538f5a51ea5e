/*
 * Wraps an SdkStatus, with or without a cause, as a core2 SdkException; the core SdkException
 * builds on it, and getStatus only hands back the superclass status.
 */
package com.telmerex.mobile.sdk.core;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.SdkException;

public class SdkBaseException extends SdkException {

    public SdkBaseException(SdkStatus status) {
        super(status);
    }

    public SdkBaseException(SdkStatus pStatus, Throwable pThrowable) {
        super(pStatus, pThrowable);
    }

    @Override
    public SdkStatus getStatus() {
        return super.getStatus();
    }

}
