/*
 * Failure causes the SDK can report, from network and auth problems to missing keys and lock
 * access.
 */
package com.miviza.okdrksdk.enums

/**
 * Why an operation failed, carried in [ResultReturn.error].
 */
enum class ErrorResults {
    NETWORK_ERROR,
    UNAUTHORIZED,
    NOT_AUTHENTICATED,
    NO_KEYS,
    BLUETOOTH_UNAVAILABLE,
    LOCK_NOT_FOUND,
    OPEN_FAILED
}
