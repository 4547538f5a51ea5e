/*
 * Immutable record of one request to the sync server and what came back: method and URL, status
 * code, header map, body and any exception. The body is a plain Object, so callers check its type
 * themselves. The constructor accepts an exception and a status together, and the header map may
 * be null.
 */
package com.brivono.fs.trframework;

import java.util.List;
import java.util.Map;

/**
 * One exchange with the sync server: the request, the status, headers and the body (parsed JSON
 * when it is JSON, else its text), or the exception that stopped it.
 */
final class HttpResponse {
    static final class Request {
        private final String method;
        private final String url;

        Request(final String method, final String url) {
            this.method = method;
            this.url = url;
        }

        String getMethod() {
            return method;
        }

        String getUrl() {
            return url;
        }
    }

    private final Request request;
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final Object body;
    private final Exception exception;

    HttpResponse(final Request request, final int statusCode, final Map<String, List<String>> headers,
                 final Object body, final Exception exception) {
        this.request = request;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.exception = exception;
    }

    Request getRequest() {
        return request;
    }

    int getStatusCode() {
        return statusCode;
    }

    String getHeader(final String name) {
        if (headers != null) {
            for (final Map.Entry<String, List<String>> header : headers.entrySet()) {
                // Names match regardless of case, and only the first value is returned.
                // equalsIgnoreCase is false for a null key, and empty value lists are skipped, so
                // in both cases the search goes on.
                if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
        }
        return null;
    }

    Object getBody() {
        return body;
    }

    Exception getException() {
        return exception;
    }
}
