// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

/** Opens a reader once the phone is held at it: in proximity range, when the reader takes that type. */
public class TapOpeningTrigger implements OpeningTrigger {

    protected final Context context;

    public TapOpeningTrigger(Context context) {
        this.context = context;
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        if (reader != null && reader.isInRange(OpeningType.PROXIMITY) && reader.readerSupportsOpeningType(OpeningType.PROXIMITY)) {
            return OpeningTriggerAction.open(OpeningType.PROXIMITY);
        }
        return OpeningTriggerAction.noAction();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }
}
