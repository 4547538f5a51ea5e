package com.telmerex.mobile.sdk.types;

/**
 * Device addressing information.
 */
public enum AddressingMode {

    /**
     * Default. Addressing mode not set
     */
    Unknown(0),

    /**
     * Addressing by project id
     */
    ProjectIdMode(1),

    /**
     * Addressing by mobile app id
     */
    MobileAppIdMode(2);


    /**
     * The numeric value is used only to choose the toString text.
     */
    private int value;

    AddressingMode(final int value) {
        this.value = value;
    }


    @Override
    public String toString() {
        // Case 0 gives "Unknown", which differs from the default text used for any other value.
        switch (value) {
            case 0:
                return "Unknown";
            case 1:
                return "Addressing Mode Project Id";
            case 2:
                return "Addressing Mode Mobile App Id";
            default:
                return "Unknown Addressing Mode";
        }
    }


}
