/*
 * Exception type for crypto failures, carrying an SdkStatus through SdkBaseException.
 */
package com.telmerex.mobile.sdk.crypto;

import com.telmerex.mobile.sdk.core.SdkBaseException;
import com.telmerex.mobile.sdk.core2.SdkStatus;

public class CryptoException extends SdkBaseException {

    public CryptoException(SdkStatus status) {
        super(status);
    }

    /**
     * Only delegates to the superclass; it adds no behaviour.
     */
    @Override
    public SdkStatus getStatus() {
        return super.getStatus();
    }
}
