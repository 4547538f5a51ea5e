// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

/** Decides, for each reader the scan sees, whether to open it; lives while scanning runs. */
public interface OpeningTrigger {
    OpeningTriggerAction onScanReceived(Reader reader);

    void onCreate();

    void onDestroy();
}
