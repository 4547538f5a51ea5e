/*
 * Sent with activation events to tell how the reader id is read.
 */
package com.telmerex.mobile.sdk.api.types;

/**
 * Whether a reader addresses the phone by the project id of its files or by the mobile app id.
 */
public enum TelmerexMobileSdkFileAddressingMode {
    LC_PROJECT_ID,
    LC_MOBILE_APP_ID
}
