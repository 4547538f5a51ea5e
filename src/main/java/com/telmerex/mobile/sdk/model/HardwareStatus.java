package com.telmerex.mobile.sdk.model;

/**
 * Describes the current state of the hardware.
 */
public enum HardwareStatus
{
    /**
     * Codes follow declaration order from 0 to 6; nothing here reads them back.
     */
    UNKNOWN(0),
    OTHER(1),
    NOT_HW_ENABLED(2),
    HW_ENABLED(3),
    NOT_SUPPORTED(4),
    ACTIVATED(5),
    DEACTIVATED(6);
    
    // The internal number representation for the given enum type.
    private int code;
    
    private HardwareStatus(final int code)
    {
        this.code = code;
    }
}
