/*
 * Two protection levels for messages between lock and app; PLAIN leaves a message unprotected.
 */
package com.telmerex.mobile.sdk.api.types;

/**
 * How a message between lock and app is protected.
 */
public enum LcMessageMode {
    PLAIN,
    ENCRYPTED_MACED_FILE_KEYS
}
