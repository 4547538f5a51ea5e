package com.norrilin.acuantcommon.model;

/**
 * Each constant carries a fixed integer code from 0 to 5, which getValue returns.
 */
public enum AuthenticationResult {
    Unknown(0),
    Passed(1),
    Failed(2),
    Skipped(3),
    Caution(4),
    Attention(5);

    private int authenticationResult;

    AuthenticationResult(int value) {
        this.authenticationResult = value;
    }

    public int getValue() {
        return this.authenticationResult;
    }

    /**
     * Returns the same text as name() for every constant; the default branch is never reached
     * here.
     */
    public String getString() {
        String result;
        switch (authenticationResult) {
        case 0:
            result = "Unknown";
            break;
        case 1:
            result = "Passed";
            break;
        case 2:
            result = "Failed";
            break;
        case 3:
            result = "Skipped";
            break;
        case 4:
            result = "Caution";
            break;
        case 5:
            result = "Attention";
            break;
        default:
            result = "Unknown";
            break;
        }
        return result;
    }

    /**
     * Maps a raw code to its name, and any value outside 0 to 5 gives "Unknown" instead of an
     * exception.
     */
    public static String getString(int authenticationResult) {
        String result;
        switch (authenticationResult) {
        case 0:
            result = "Unknown";
            break;
        case 1:
            result = "Passed";
            break;
        case 2:
            result = "Failed";
            break;
        case 3:
            result = "Skipped";
            break;
        case 4:
            result = "Caution";
            break;
        case 5:
            result = "Attention";
            break;
        default:
            result = "Unknown";
            break;
        }
        return result;
    }
}
