/*
 * An SdkBaseException subtype that is built from one SdkStatus and hands it back through
 * getStatus.
 */
package com.telmerex.mobile.sdk.service;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core.SdkBaseException;

/**
 * {@hide}
 *
 * Exception carrying an {@link SdkStatus}.
 */
public class ServiceResult extends SdkBaseException {
    /**
     * {@inheritDoc}
     */
    public ServiceResult(SdkStatus status) {
        super(status);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SdkStatus getStatus() {
        // Defers to the base class; the override adds no behaviour.
        return super.getStatus();
    }
}
