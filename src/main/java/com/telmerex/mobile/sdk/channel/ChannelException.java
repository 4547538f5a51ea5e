/*
 * Error raised by ChannelManager, wrapping the SdkStatus of a failed gateway call so callers see
 * one exception type.
 */
package com.telmerex.mobile.sdk.channel;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core.SdkBaseException;

/**
 * Exception class for {@link ChannelManager}.
 */
public class ChannelException extends SdkBaseException {
    public ChannelException(SdkStatus status) {
        super(status);
    }

    @Override
    public SdkStatus getStatus() {
        return super.getStatus();
    }

    public com.telmerex.mobile.sdk.types.ResultCode getResultCode() {
        // Maps the status reason's numeric code to a ResultCode through fromValue.
        return com.telmerex.mobile.sdk.types.ResultCode.fromValue(getStatus().getReason().getCode());
    }
}
