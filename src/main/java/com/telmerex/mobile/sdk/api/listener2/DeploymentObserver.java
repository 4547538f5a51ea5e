/*
 * Callbacks for the deploy and remove lifecycle: a start, a failure with a reason, and completion,
 * each given an SdkStatus.
 */
package com.telmerex.mobile.sdk.api.listener2;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusException;

public interface DeploymentObserver {
    void onDeployStarted(SdkStatus verbosePayload);
    void onDeployFailed(SdkStatus verbosePayload, String reason);

    void onRemoveStarted(SdkStatus verbosePayload);
    /**
     * Only this callback may throw StatusException back to its caller.
     */
    void onRemoveFailed(SdkStatus verbosePayload, String reason) throws StatusException;

    void onDeployed(SdkStatus verbosePayload);
    void onRemoved(SdkStatus verbosePayload);
}
