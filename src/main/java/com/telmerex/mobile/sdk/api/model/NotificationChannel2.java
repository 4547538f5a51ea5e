package com.telmerex.mobile.sdk.api.model;

/**
 * The stored value matches the constant name but is never read here.
 */
public enum NotificationChannel2 {
    EMAIL("EMAIL"),
    SMS("SMS"),
    NONE("NONE");

    private String value;

    NotificationChannel2(String value) {
        this.value = value;
    }
}
