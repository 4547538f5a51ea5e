// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.List;

/** The triggers consulted for each reader, in the order added. */
public class RootOpeningTrigger {

    private final List<OpeningTrigger> triggers = new ArrayList<>();

    public synchronized void add(OpeningTrigger trigger) {
        if (!triggers.contains(trigger)) {
            triggers.add(trigger);
        }
    }

    public synchronized void remove(OpeningTrigger trigger) {
        triggers.remove(trigger);
    }

    public synchronized List<OpeningTrigger> getTriggers() {
        return new ArrayList<>(triggers);
    }
}
