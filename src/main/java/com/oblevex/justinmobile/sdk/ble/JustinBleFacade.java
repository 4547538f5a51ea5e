/*
 * Declares the one BLE call that opens a lock with a mobile key and answers through callbacks.
 */
package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.model.MobileKey;

public interface JustinBleFacade {

    /**
     * Scans for the nearest lock, hands it the key and reports its answer.
     */
    void startOpening(MobileKey mobileKey, IJustinBleResultAndDiscoverCallbacks callbacks);
}
