/*
 * Maps a menu's system-function string to one of five store kinds. It builds the key of that
 * kind's confirmation text from the same string, so each constant's string serves as both the
 * lookup value and the text-key prefix.
 */
package com.tornelia.icedroidplus.core.enums;

import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * Kind of store; decides how items and options are parsed, which order fields show and which
 * confirmation the guest reads after ordering.
 */
public enum StoreType {
    DINING("Dining"),
    SPA("Spa"),
    CUSTOM("Custom"),
    REQUEST_ITEM("RequestItem"),
    LAUNDRY_VALET("LaundryValet");

    private final String systemFunction;

    StoreType(String systemFunction) {
        this.systemFunction = systemFunction;
    }

    /** The store type of a menu's system function; CUSTOM for any other. */
    public static StoreType fromSystemFunction(String systemFunction) {
        for (StoreType type : values()) {
            // Case is ignored, so "dining" gives DINING; a null or unknown string matches no
            // constant and ends as CUSTOM.
            if (type.systemFunction.equalsIgnoreCase(systemFunction)) return type;
        }
        return CUSTOM;
    }

    public String getSystemFunction() {
        return systemFunction;
    }

    /** Text shown once an order went through, e.g. stores/DiningConfirmationText. */
    public String getConfirmation() {
        return IceDescriptions.get("stores", systemFunction + "ConfirmationText");
    }
}
