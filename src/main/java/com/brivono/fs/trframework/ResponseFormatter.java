/*
 * Renders a response as method, URL, an arrow and the status, with any exception in parentheses,
 * for example POST .../api/Activity -> 500.
 */
package com.brivono.fs.trframework;

/**
 * One line about a server exchange, for errors and the log.
 */
final class ResponseFormatter {
    static String formatResponse(final HttpResponse response) {
        // A missing response prints as the text null instead of throwing.
        if (response == null) {
            return "null";
        }
        return response.getRequest().getMethod() + " " + response.getRequest().getUrl()
                + " -> " + response.getStatusCode()
                + (response.getException() != null ? " (" + response.getException() + ")" : "");
    }
}
