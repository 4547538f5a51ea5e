/*
 * Forwards each DeploymentObserver callback to one SdkCore method with the same arguments, so
 * deployment and removal events from the engine update the core's file items.
 */
package com.telmerex.mobile.sdk.backend.impl.adapter;

import com.telmerex.mobile.sdk.api.listener2.DeploymentObserver;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusException;

/**
 * Internal adapter class for various listeners
 */
public class ListenerAdapter implements DeploymentObserver {
    private SdkCore core;

    public ListenerAdapter(SdkCore core) {
        this.core = core;
    }

    public void onDeployFailed(SdkStatus sdkError, String s) {
        core.addFileItemWithName(sdkError, s);
    }

    public void onDeployStarted(SdkStatus sdkError) {
        core.deleteFileItem(sdkError);
    }

    /**
     * Only this callback can fail; the core's SdkException is rethrown as the StatusException the
     * observer declares, keeping status and cause.
     */
    public void onRemoveFailed(SdkStatus sdkError, String s) throws StatusException {
        try {
        core.removeFileItemWithName(sdkError, s);
        } catch (SdkException e) {
            throw new StatusException(e.getStatus(), e);
        }
    }

    public void onRemoveStarted(SdkStatus sdkError) {
        core.cancelFileItem(sdkError);
    }

    public void onDeployed(SdkStatus pushToken) {
        core.markFileItem(pushToken);
    }

    public void onRemoved(SdkStatus pushToken) {
        core.addFileItem(pushToken);
    }
}
