/*
 * Read-only: the interface has getters only, so a status cannot be changed through it.
 */
package com.telmerex.mobile.sdk.api.types;

/**
 * Outcome of an SDK call or event: success, or an error with its reason.
 */
public interface TelmerexMobileSdkStatus {
    TelmerexMobileSdkError getError();

    TelmerexMobileSdkErrorReason getReason();

    boolean isSuccess();
}
