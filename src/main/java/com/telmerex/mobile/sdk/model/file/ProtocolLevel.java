/*
 * Protocol levels, with an unknown constant besides PL1; toString gives the stored name.
 */
package com.telmerex.mobile.sdk.model.file;

public enum ProtocolLevel {

    unknown("unknown"),

    PL1("PL1");


    private String name;

    ProtocolLevel(String value) {
        name = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
