/*
 * Lists the states of the HCE service, each paired with an integer code from 0 to 6 and a readable
 * description chosen from that code.
 */
package com.telmerex.mobile.sdk.hce.adapter;

public enum HceServiceState {

    //-------------------------------------------------------
    // Definition of Supported States for HCE
    //-------------------------------------------------------
    ServiceStateInit(0),
    ServiceStateAdded(1),
    ServiceStateEnabled(2),
    ServiceStateEnabled_HCE_busy(3),
    ServiceStateEnabled_HCE_not_ready(4),
    ServiceStateDisabled_HCE_busy(5),
    ServiceStateDisabled(6);

    /**
     * Each code equals the constant's declaration position, so ordinal() and stateCode give the
     * same number for every constant.
     */
    private int stateCode;
    HceServiceState(int value) {
        stateCode = value;
    }

    @Override
    public String toString() {
        // The text is picked by code; "Unknown State" is reached only if a constant is given a
        // code outside 0 to 6.
        switch (stateCode) {
            case 0: return "HCE Service State Init";
            case 1: return "HCE Service State Added";
            case 2: return "HCE Service State Enabled";
            case 3: return "HCE Service State Enabled, HCE busy (in connection)";
            case 4: return "HCE Service State Enabled, HCE is not ready";
            case 5: return "HCE Service State Disabled, HCE busy (in connection)";
            case 6: return "HCE Service State Disabled";

            default: return "Unknown State";
        }
    }

}
