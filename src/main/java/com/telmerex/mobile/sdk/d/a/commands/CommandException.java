/*
 * Carries a numeric code, a description and info text for one failed command, with a ResultCode
 * kept alongside. SdkCommandHandler catches it and answers with getResultCode and the message.
 */
package com.telmerex.mobile.sdk.d.a.commands;

import com.telmerex.mobile.sdk.types.ResultCode;

/**
 * Failure of one JSON command: the LC operations carry a numeric code with a description and
 * info text, the SDK operations carry a plugin result code.
 */
public class CommandException extends Exception {
    private final int code;
    private final String description;
    private final String info;
    private final ResultCode resultCode;

    public CommandException(int code, String description, String info) {
        super(description);
        this.code = code;
        this.description = description;
        this.info = info;
        // The ResultCode is looked up from the raw number, so the code need not come from a
        // ResultCode constant.
        this.resultCode = ResultCode.fromValue(code);
    }

    public CommandException(ResultCode resultCode, String message) {
        super(message);
        this.code = resultCode.getValue();
        this.description = message;
        // This form has no info text and stores an empty string in its place.
        this.info = "";
        this.resultCode = resultCode;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getInfo() {
        return info;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
