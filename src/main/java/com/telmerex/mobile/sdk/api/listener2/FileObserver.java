/*
 * Callbacks for changes to the file list: a general refresh, and files added, removed or updated.
 */
package com.telmerex.mobile.sdk.api.listener2;

import com.telmerex.mobile.sdk.core2.SdkStatus;

public interface FileObserver {
    void onRefresh();
    void onFileAdded(SdkStatus verbosePayload);
    void onFileRemoved(SdkStatus verbosePayload);
    void onFileUpdated(SdkStatus verbosePayload);
}
