/*
 * Numeric result codes: zero for success, one for a general error, tens and twenties for backend
 * and operation problems, thirties for HTTP transport problems.
 */
package com.telmerex.mobile.sdk.api.model;

public enum ResultCode {
    OK(0),

    GENERAL_ERROR(1),

    INVALID_BACKEND_PARAMETERS(10),
    UNKNOWN_OPERATION(20),
    INVALID_RESPONSE(21),

    HTTP_NETWORK_PROBLEM(30),
    HTTP_TIMEOUT(31),
    HTTP_SSL_PROBLEM(32),
    HTTP_SSL_PINNING(33);


    private int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Maps a number back to its constant by listing each code; any other number falls back to
     * GENERAL_ERROR, so fromCode(22) returns GENERAL_ERROR rather than failing.
     */
    public static ResultCode fromCode(int code) {
        switch (code) {
            case 0:
                return OK;
            case 1:
                return GENERAL_ERROR;
            case 10:
                return INVALID_BACKEND_PARAMETERS;
            case 20:
                return UNKNOWN_OPERATION;
            case 21:
                return INVALID_RESPONSE;
            case 30:
                return HTTP_NETWORK_PROBLEM;
            case 31:
                return HTTP_TIMEOUT;
            case 32:
                return HTTP_SSL_PROBLEM;
            case 33:
                return HTTP_SSL_PINNING;
        }
        return GENERAL_ERROR;
    }
}
