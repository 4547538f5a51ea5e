/*
 * Lists server error conditions, each constant carrying a numeric code from 0xA001 to 0xA009 that
 * getCode exposes.
 */
package com.brivono.fs.trframework;

enum ServerErrorCode {

    TRServerErrorCodeUnexpectedResponse(0xA001),
    TRServerErrorCodeMissingHeaderField(0xA002),
    TRServerErrorCodeMissingBodyField(0xA003),
    TRServerErrorCodeDecryptFailed(0xA004),
    TRServerErrorCodeClientChallengeMismatch(0xA005),
    TRServerErrorCodeAuthorizationIdMismatch(0xA006),
    TRServerErrorCodeAppError(0xA007),
    TRServerErrorCodeTimeout(0xA008),
    TRServerErrorCodeNetworkFailure(0xA009);

    /**
     * Set once by the constructor from each constant's argument.
     */
    private int code;

    ServerErrorCode(int code) {
        this.code = code;
    }

    public final int getCode() { return code; }
}
