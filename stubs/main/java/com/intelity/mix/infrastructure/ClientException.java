// Stand-in for the generated client's error of a 4xx answer of the backend's log service ("mix").
package com.intelity.mix.infrastructure;

public class ClientException extends RuntimeException {
    private final int statusCode;

    public ClientException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
