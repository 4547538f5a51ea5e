/*
 * Signals a malformed key file record and carries the SdkStatus that describes the error.
 */
package com.telmerex.mobile.sdk.model.file;

import com.telmerex.mobile.sdk.core.SdkBaseException;
import com.telmerex.mobile.sdk.core2.SdkStatus;

/**
 * A key file record from the backend or the local store is malformed.
 */
public class FileFormatException extends SdkBaseException {
    public FileFormatException(SdkStatus status) {
        super(status);
    }

    /**
     * Keeps the underlying exception, such as a JSON or file id error, as the cause.
     */
    public FileFormatException(SdkStatus status, Throwable cause) {
        super(status, cause);
    }
}
