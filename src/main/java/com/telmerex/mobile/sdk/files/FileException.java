/*
 * Error raised by FileManager, carrying either a failed gateway call's status or one it builds for
 * a wrong state or unknown file.
 */
package com.telmerex.mobile.sdk.files;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core.SdkBaseException;

/**
 * Exception class for {@link FileManager}.
 */
public class FileException extends SdkBaseException {
    public FileException(SdkStatus status) {
        super(status);
    }

    @Override
    public SdkStatus getStatus() {
        return super.getStatus();
    }
}
