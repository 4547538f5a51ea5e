/*
 * Target plugins a file can name; FileDetails parses the name with valueOf.
 */
package com.telmerex.mobile.sdk.api.model;

public enum TargetPlugin {
    PL1("PL1");

    private String name;

    TargetPlugin(String name) {
        this.name = name;
    }
}
