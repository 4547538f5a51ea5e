/*
 * Checked exception whose message is the status in text form and whose status stays readable
 * through getStatus. The second constructor also keeps the underlying cause.
 */
package com.telmerex.mobile.sdk.api.exception;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;

/**
 * A failed call of the SDK's API, with the status that tells why.
 */
public class TelmerexMobileSdkException extends Exception {
    private final TelmerexMobileSdkStatus status;

    public TelmerexMobileSdkException(TelmerexMobileSdkStatus status) {
        // String.valueOf turns a null status into the message "null" instead of failing.
        super(String.valueOf(status));
        this.status = status;
    }

    public TelmerexMobileSdkException(TelmerexMobileSdkStatus status, Throwable cause) {
        super(String.valueOf(status), cause);
        this.status = status;
    }

    public TelmerexMobileSdkStatus getStatus() {
        return status;
    }
}
