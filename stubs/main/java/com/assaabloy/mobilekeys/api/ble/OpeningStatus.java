// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningStatus {
    SUCCESS,
    REJECTED,
    NO_KEY,
    READER_FAILURE,
    TIMED_OUT
}
