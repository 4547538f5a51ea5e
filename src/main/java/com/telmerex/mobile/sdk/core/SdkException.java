/*
 * Core exception that carries an SdkStatus plus a free-text detail; as a subclass of
 * SdkBaseException it also counts as a core2 SdkException.
 */
package com.telmerex.mobile.sdk.core;

import com.telmerex.mobile.sdk.core2.SdkStatus;

public class SdkException extends SdkBaseException {

    String detail;

    /**
     * detail is kept only in this field and isn't passed to either superclass constructor.
     */
    public SdkException(SdkStatus status, String detail) {
        super(status);
        this.detail = detail;
    }

    public SdkException(SdkStatus status, String detail, Throwable exception) {
        super(status, exception);
        this.detail = detail;
    }

    @Override
    public SdkStatus getStatus() {
        return super.getStatus();
    }

}
