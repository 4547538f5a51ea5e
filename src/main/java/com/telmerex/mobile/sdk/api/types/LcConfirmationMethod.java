/*
 * Three delivery choices for the registration token, NONE among them.
 */
package com.telmerex.mobile.sdk.api.types;

/**
 * How the backend sends the registration token to the user.
 */
public enum LcConfirmationMethod {
    EMAIL,
    SMS,
    NONE
}
