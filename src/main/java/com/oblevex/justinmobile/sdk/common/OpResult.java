/*
 * Names the numeric result codes a lock can report after an opening and sorts each into one of
 * four groups, so callers can branch on the group instead of the raw code.
 */
package com.oblevex.justinmobile.sdk.common;

/**
 * Result codes a lock reports after an opening, and the group each belongs to.
 */
public final class OpResult {

    public static final int AUTH_SUCCESS_UNKNOWN_RESULT = 0;
    public static final int AUTH_SUCCESS_ACCESS_GRANTED = 2;
    public static final int AUTH_SUCCESS_ACCESS_REJECTED = 3;
    public static final int AUTH_SUCCESS_DOOR_IN_OFFICE = 6;
    public static final int AUTH_SUCCESS_PIN_REQUIRED = 7;
    public static final int AUTH_SUCCESS_END_OFFICE = 10;
    public static final int AUTH_SUCCESS_CANCELLED_KEY = 11;
    public static final int AUTH_SUCCESS_OPENING_ROLLER = 14;
    public static final int AUTH_SUCCESS_CLOSING_ROLLER = 18;
    public static final int AUTH_SUCCESS_STOP_ROLLER = 22;
    public static final int AUTH_SUCCESS_WAIT_SECOND_CARD = 26;
    public static final int AUTH_SUCCESS_KEY_PROCESSED = 30;

    /**
     * ACCEPTED: the lock carried out what the key asks; REJECTED: it refused the key;
     * PENDING: it waits for more (a PIN, a second card); UNKNOWN: any other code.
     */
    public enum Group {
        ACCEPTED,
        REJECTED,
        PENDING,
        UNKNOWN
    }

    /**
     * Private so the class serves only as a holder of constants and the static lookup.
     */
    private OpResult() {
    }

    /**
     * Maps a code by exact match: 7 gives PENDING and 11 gives REJECTED. Codes with no case fall
     * through to UNKNOWN, so the method never throws. These include 0
     * (AUTH_SUCCESS_UNKNOWN_RESULT) and unlisted values such as 1 or 4.
     */
    public static Group getGroup(final int opResult) {
        switch (opResult) {
            case AUTH_SUCCESS_ACCESS_GRANTED:
            case AUTH_SUCCESS_DOOR_IN_OFFICE:
            case AUTH_SUCCESS_END_OFFICE:
            case AUTH_SUCCESS_OPENING_ROLLER:
            case AUTH_SUCCESS_CLOSING_ROLLER:
            case AUTH_SUCCESS_STOP_ROLLER:
            case AUTH_SUCCESS_KEY_PROCESSED:
                return Group.ACCEPTED;
            case AUTH_SUCCESS_ACCESS_REJECTED:
            case AUTH_SUCCESS_CANCELLED_KEY:
                return Group.REJECTED;
            case AUTH_SUCCESS_PIN_REQUIRED:
            case AUTH_SUCCESS_WAIT_SECOND_CARD:
                return Group.PENDING;
            default:
                return Group.UNKNOWN;
        }
    }
}
