package com.telmerex.mobile.sdk.sync.exception;

import com.telmerex.mobile.sdk.core2.SdkException;
import com.telmerex.mobile.sdk.core2.SdkStatus;

/** An exception class which wraps exceptions and errors which occur during sync requests. */
public final class SyncException extends SdkException {

  /**
   * The status carries the code and reason that callers read back through getStatus.
   */
  public SyncException(final SdkStatus status) {
    super(status);
  }

  public SyncException(final SdkStatus status, final Throwable cause) {
    super(status, cause);
  }
}
