/*
 * Carries an SdkStatus, with an optional cause, through SdkBaseException; InfoPool throws it to
 * pass on the status of a caught SdkException.
 */
package com.telmerex.mobile.sdk.cache;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core.SdkBaseException;

public class SdkStatusException extends SdkBaseException {
    public SdkStatusException(SdkStatus status) {
        super(status);
    }

    public SdkStatusException(SdkStatus status, Throwable cause) {
        super(status, cause);
    }

    @Override
    public SdkStatus getStatus() {
        return super.getStatus();
    }
}
