/*
 * System metadata parameters; MetaEntry matches incoming parameter names against the constant
 * names with valueOf, so spelling and case must match exactly.
 */
package com.telmerex.mobile.sdk.api.model;

public enum SystemParam {
    displayName("displayName"),
    icon("icon"),
    description("description"),
    vcp("vcp"),
    rfInterfaceBleEnabled("rfInterfaceBleEnabled"),
    rfInterfaceHceEnabled("rfInterfaceHceEnabled");

    private String name;

    SystemParam(String name) {
        this.name = name;
    }
}
