package com.telmerex.mobile.sdk.types;

/**
 * The codes are not contiguous: 5 to 9, 12 to 29 and others are unused.
 */
public enum ResultCode {

    /**
     * if everything was OK
     */
    OK(0),

    /**
     * General error case
     */
    GENERAL_ERROR(1),

    /**
     * if the operation is not known
     */
    UNKNOWN_OPERATION(2),

    /**
     * if the API version is incompatible with calling application
     */
    WRONG_API_VERSION(3),

    /**
     * if a parameter is invalid
     */
    INVALID_PARAMETER(4),

    /**
     * if the interface can't be activated
     */
    ACTIVATE_INTERFACE_ERROR(10),

    /**
     * if the interface can't be deactivated
     */
    DEACTIVATE_INTERFACE_ERROR(11),

    FILE_NOT_FOUND(30),

    /**
     * LC Message Queue is full
     */
    LC_MESSAGE_QUEUE_FULL(40),

    /**
     * LC Service0 Queue is full
     */
    LC_SERVICE0_QUEUE_FULL(50);


    private int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * An unknown value, for example 5, maps to GENERAL_ERROR, so fromValue(getValue()) round-trips
     * only the listed codes.
     */
    public static ResultCode fromValue(int codeValue) {
        switch (codeValue) {
            case 0:
                return OK;
            case 1:
                return GENERAL_ERROR;
            case 2:
                return UNKNOWN_OPERATION;
            case 3:
                return WRONG_API_VERSION;
            case 4:
                return INVALID_PARAMETER;
            case 10:
                return ACTIVATE_INTERFACE_ERROR;
            case 11:
                return DEACTIVATE_INTERFACE_ERROR;
            case 30:
                return FILE_NOT_FOUND;
            case 40:
                return LC_MESSAGE_QUEUE_FULL;
            case 50:
                return LC_SERVICE0_QUEUE_FULL;
            default:
                return GENERAL_ERROR;
        }
    }
}
