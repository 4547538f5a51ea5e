/*
 * Notification channel choices; SdkCoreImpl.createNewFile takes one as its notification argument.
 */
package com.telmerex.mobile.sdk.api.model;

/**
 * The stored value matches the constant name but is never read here.
 */
public enum NotificationChannel {
    EMAIL("EMAIL"),
    SMS("SMS"),
    NONE("NONE");

    private String value;

    NotificationChannel(String value) {
        this.value = value;
    }
}
