package com.telmerex.mobile.sdk.api.model;

public enum PushProvider {
    NONE("NONE"), // indicates no push notification
    /**
     * The code is kept but not read here; APPLE uses the text "APN".
     */
    GCM("GCM"), // Google Cloud Messaging
    FCM("FCM"), // Google Firebase Cloud Messaging
    APPLE("APN"); // Apple Push Notification Service

    private String code;

    PushProvider(String code) {
        this.code = code;
    }
}
