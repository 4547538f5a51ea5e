/*
 * Supported mobile platforms, each with a display label whose case differs from the constant name.
 */
package com.telmerex.mobile.sdk.api.model;

public enum Platform {
    ANDROID("Android"),
    IOS("iOS");

    private String label;

    Platform(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
