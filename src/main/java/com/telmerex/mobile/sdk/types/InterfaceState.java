package com.telmerex.mobile.sdk.types;

/**
 * Values 0 to 8. The error states start at 6, and each value maps to one toString text.
 */
public enum InterfaceState {

    /**
     * Unknown state of the interface
     */
    InterfaceStateUnknown(0),

    /**
     * Initialization of the interface is done
     */
    InterfaceStateInitDone(1),

    /**
     * Interface state, when the interface is not active
     */
    InterfaceStateDisabled(2),

    /**
     * The interface is able to be used
     */
    InterfaceStateEnabled(3),

    /**
     * A connection was build up.
     */
    InterfaceStateConnected(4),

    /**
     * A connection was broken up.
     */
    InterfaceStateDisconnected(5),

    /**
     * This type/technology is not supported on the device
     */
    InterfaceStateErrorNotSupported(6),

    /**
     * This type/technology is not activated
     */
    InterfaceStateErrorNotActivated(7),

    /**
     * General Error
     */
    InterfaceStateErrorGeneral(8);


    private int value;

    InterfaceState(int value) {
        this.value = value;
    }


    @Override
    public String toString() {
        // Any other value gives the generic text, but every constant is covered.
        switch (value) {
            case 0:
                return "Interface State Unknown";
            case 1:
                return "Interface State Init Done";
            case 2:
                return "Interface State Disabled";
            case 3:
                return "Interface State Enabled";
            case 4:
                return "Interface State Connected";
            case 5:
                return "Interface State Disconnected";
            case 6:
                return "Interface State Error technology not supported";
            case 7:
                return "Interface State Error technology not activated";
            case 8:
                return "Interface State Error General";
            default:
                return "Unknown Interface State";
        }
    }
}
