// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

/** A trigger's decision on a reader: open it with an opening type, or do nothing. */
public final class OpeningTriggerAction {

    private static final OpeningTriggerAction NO_ACTION = new OpeningTriggerAction(null);

    private final OpeningType openingType;

    private OpeningTriggerAction(OpeningType openingType) {
        this.openingType = openingType;
    }

    public static OpeningTriggerAction open(OpeningType openingType) {
        return new OpeningTriggerAction(openingType);
    }

    public static OpeningTriggerAction noAction() {
        return NO_ACTION;
    }

    public boolean isOpen() {
        return openingType != null;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }
}
