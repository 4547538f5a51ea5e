/*
 * Lists the core layer's error codes, each with a fixed int value, and maps an int back to its
 * constant through fromInt. SdkUtils puts getValue() into the reason code of a CORE_ERROR status.
 */
package com.telmerex.mobile.sdk.core;

public enum CoreErrorCode {

    OK (0),

    GENERAL_ERROR           (1),
    WRONG_PARAMETER         (2),
    NOT_STARTED             (3),

    WRONG_FILE_STATE        (20),
    FILE_NOT_FOUND          (21),
    FILE_INVALID            (22),
    FILE_CONVERSION_ERROR   (23),

    SDK_NOT_REGISTERED      (30),
    INTERFACE_NOT_REGISTERED(31),

    INVALID_STORAGE_DATA    (60);


    private int value;

    private CoreErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Covers each listed value. Any other int, e.g. 4 or 24, falls to GENERAL_ERROR, so a caller
     * can't tell an unknown code from a real 1.
     */
    public static CoreErrorCode fromInt(int value) {
        switch(value) {
            case 0:
                return OK;
            case 1:
                return GENERAL_ERROR;
            case 2:
                return WRONG_PARAMETER;
            case 3:
                return NOT_STARTED;
            case 20:
                return WRONG_FILE_STATE;
            case 21:
                return FILE_NOT_FOUND;
            case 22:
                return FILE_INVALID;
            case 23:
                return FILE_CONVERSION_ERROR;
            case 30:
                return SDK_NOT_REGISTERED;
            case 31:
                return INTERFACE_NOT_REGISTERED;
            case 60:
                return INVALID_STORAGE_DATA;
            default:
                return GENERAL_ERROR;
        }
    }
}
