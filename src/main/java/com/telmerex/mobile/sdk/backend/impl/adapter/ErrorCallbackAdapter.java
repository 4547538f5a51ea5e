/*
 * Forwards the engine's FileObserver callbacks to the bound SdkCore, one core call per callback.
 */
package com.telmerex.mobile.sdk.backend.impl.adapter;

import com.telmerex.mobile.sdk.api.listener2.FileObserver;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.files.FileException;

/**
 * Internal adapter class for various callbacks
 */
public class ErrorCallbackAdapter implements FileObserver {
    private SdkCore core;

    public ErrorCallbackAdapter(SdkCore core) {
        this.core = core;
    }

    public void onFileAdded(SdkStatus pushToken) {
        // When the core returns a FileException here, its status replaces the incoming one before
        // the item is unmarked; when it returns null, the incoming status is used.
        FileException exception = core.getConfigStore();
        if (exception != null) {
            pushToken = exception.getStatus();
        }
        core.unmarkFileItem(pushToken);
    }

    public void onRefresh() {
        core.clearCache();
    }

    public void onFileRemoved(SdkStatus sdkError) {
        core.removeCommand(sdkError);
    }

    public void onFileUpdated(SdkStatus sdkError) {
        core.isCommandPending(sdkError);
    }
}
