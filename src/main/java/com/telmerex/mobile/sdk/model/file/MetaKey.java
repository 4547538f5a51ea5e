/*
 * Metadata keys the model layer supports: the six system parameter names plus unknown.
 */
package com.telmerex.mobile.sdk.model.file;

/**
 * Indicates the supported meta keys.
 */
public enum MetaKey {

    unknown("unknown"),

    displayName("displayName"),

    icon("icon"),

    description("description"),

    vcp("vcp"),

    rfInterfaceBleEnabled("rfInterfaceBleEnabled"),

    rfInterfaceHceEnabled("rfInterfaceHceEnabled");

    /**
     * Each key equals its constant's name, so getKey and toString return the same text that
     * valueOf accepts.
     */
    MetaKey(String key) {
        this.key = key;
    }

    private String key;

    /**
     * @return the name of the parameter
     */
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
