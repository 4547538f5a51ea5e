/*
 * Sends one POST to the web service and packs the outcome into a ServiceResponse. post never
 * throws. It copies the status and headers, reads the body from the success or error stream as
 * isStatusOk decides, and turns any exception into an error carrying its message. read drains a
 * stream and decodes it as UTF-8.
 */
package com.tornelia.icedroidplus.core.global.utility;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP client of the property's web service: posts a body and returns status, headers and text.
 */
public class IceClient {
    private static final String TAG = "IceClient";
    /**
     * volatile, so a change made on one thread is seen by the next request on any thread.
     */
    private volatile boolean loggingEnabled;

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public ServiceResponse post(String url, String body, String contentType) {
        ServiceResponse response = new ServiceResponse();
        HttpURLConnection connection = null;
        try {
            if (loggingEnabled) IceLogger.d(TAG, "POST " + url + " " + body);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // In milliseconds: 15 seconds to connect and 30 seconds for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The charset matches the UTF-8 bytes written below; for example, "application/json"
            // is sent as "application/json; charset=utf-8".
            connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            response.mResponseCode = connection.getResponseCode();
            response.extractHeaders(connection);
            // HttpURLConnection throws from getInputStream on error statuses, so the error stream
            // is read instead. That stream may be null, and read turns null into "".
            InputStream in = response.isStatusOk() ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in);
            if (response.isStatusOk()) {
                response.mResponse = text;
            } else {
                response.setError(text);
            }
            if (loggingEnabled) IceLogger.d(TAG, response.mResponseCode + " " + text);
        } catch (Exception e) {
            IceLogger.e(TAG, "Request to " + url + " failed", e);
            // String.valueOf turns a null message into the text "null". A null body also ends up
            // here, because getBytes throws on it.
            response.setError(String.valueOf(e.getMessage()));
        } finally {
            // Runs after success and failure alike, so the connection is always released.
            if (connection != null) connection.disconnect();
        }
        return response;
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
