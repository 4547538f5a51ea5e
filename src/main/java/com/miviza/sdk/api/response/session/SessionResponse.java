/*
 * Immutable value holder: the constructor sets both fields once, the getters only read them back,
 * and toString writes a null value as the word null.
 */
package com.miviza.sdk.api.response.session;

/**
 * Outcome of {@code OpenKeyManager.authenticate}: success, and the server's message.
 */
public class SessionResponse {

    /**
     * A boxed Boolean, so it may be null, and unboxing getSuccess() into a boolean would then
     * throw.
     */
    private final Boolean success;
    private final String message;

    public SessionResponse(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SessionResponse{success=" + success + ", message=" + message + "}";
    }
}
