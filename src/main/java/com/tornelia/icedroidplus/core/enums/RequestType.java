/*
 * Pairs each request kind with the name that getName returns, which differs from the constant's
 * own name.
 */
package com.tornelia.icedroidplus.core.enums;

/**
 * Kind of service request, as the analytics events name it.
 */
public enum RequestType {
    REQUEST_ITEM("RequestItem"),
    LAUNDRY_VALET("LaundryValet"),
    CUSTOM("Custom");

    /**
     * For example, REQUEST_ITEM returns "RequestItem" here, while name() would give
     * "REQUEST_ITEM".
     */
    private final String name;

    RequestType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
