// Stand-in for the generated HTTP client base of the backend's log service ("mix"): JSON over HttpURLConnection with a process-wide bearer token.
package com.intelity.mix.infrastructure;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiClient {
    private static volatile String accessToken;

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    protected final String baseUrl;
    protected final Gson gson = new Gson();

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    protected <T> T request(String method, String path, Object body, Class<T> type) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Accept", "application/json");
            if (accessToken != null) c.setRequestProperty("Authorization", "Bearer " + accessToken);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            String text = read(code < 400 ? c.getInputStream() : c.getErrorStream());
            if (code >= 400 && code < 500) throw new ClientException(text, code);
            if (code >= 500) throw new IllegalStateException("HTTP " + code + ": " + text);
            return type == null ? null : gson.fromJson(text, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
