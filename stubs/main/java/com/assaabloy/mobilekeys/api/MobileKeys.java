// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This phone's endpoint: set up once with an invitation code, then updated; it holds the keys the
 * endpoint server issued. Server calls (POST JSON to /endpoint/setup, /endpoint/update,
 * /endpoint/unregister) run off the main thread; callbacks come on the main thread.
 */
public class MobileKeys {

    private static final String PREFS = "com.assaabloy.mobilekeys";
    private static final String ENDPOINT_ID = "endpoint_id";
    private static final String KEYS = "keys";

    private final Context context;
    private final ApiConfiguration configuration;
    private final String serverUrl;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    MobileKeys(Context context, ApiConfiguration configuration, String serverUrl) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.serverUrl = serverUrl;
    }

    /** Loads the stored endpoint; nothing to fetch at startup. */
    public void applicationStartup(final MobileKeysCallback callback) {
        main.post(callback::handleMobileKeysTransactionCompleted);
    }

    public boolean isEndpointSetupComplete() throws MobileKeysException {
        return prefs().contains(ENDPOINT_ID);
    }

    public void endpointSetup(final MobileKeysCallback callback, final String invitationCode,
                              final EndpointSetupConfiguration endpointSetupConfiguration) {
        transaction(callback, () -> {
            JSONObject body = new JSONObject()
                    .put("applicationId", configuration.getApplicationId())
                    .put("applicationDescription", configuration.getApplicationDescription())
                    .put("invitationCode", invitationCode);
            store(post("/endpoint/setup", body));
        });
    }

    public void endpointUpdate(final MobileKeysCallback callback) {
        transaction(callback, () -> store(post("/endpoint/update", new JSONObject().put("endpointId", endpointId()))));
    }

    public void unregisterEndpoint(final MobileKeysCallback callback) {
        transaction(callback, () -> {
            post("/endpoint/unregister", new JSONObject().put("endpointId", endpointId()));
            prefs().edit().clear().apply();
        });
    }

    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        endpointId();
        List<MobileKey> keys = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(prefs().getString(KEYS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject key = stored.getJSONObject(i);
                keys.add(new MobileKey(key.getString("identifier"), key.getString("label"),
                        key.getString("cardNumber"), key.getString("credential")));
            }
        } catch (JSONException e) {
            throw new MobileKeysException("Stored keys unreadable", e);
        }
        return keys;
    }

    private interface Work {
        void run() throws MobileKeysException, IOException, JSONException;
    }

    private void transaction(final MobileKeysCallback callback, final Work work) {
        io.execute(() -> {
            try {
                work.run();
                main.post(callback::handleMobileKeysTransactionCompleted);
            } catch (MobileKeysException e) {
                main.post(() -> callback.handleMobileKeysTransactionFailed(e));
            } catch (IOException | JSONException | RuntimeException e) {
                MobileKeysException failure = new MobileKeysException("Endpoint server call failed: " + e.getMessage(), e);
                main.post(() -> callback.handleMobileKeysTransactionFailed(failure));
            }
        });
    }

    private String endpointId() throws MobileKeysException {
        String id = prefs().getString(ENDPOINT_ID, null);
        if (id == null) {
            throw new MobileKeysException("Endpoint is not set up");
        }
        return id;
    }

    private void store(JSONObject answer) throws JSONException {
        prefs().edit().putString(ENDPOINT_ID, answer.getString("endpointId"))
                .putString(KEYS, answer.getJSONArray("keys").toString()).apply();
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException, MobileKeysException {
        if (serverUrl == null) {
            throw new MobileKeysException("No endpoint server configured");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(read(in));
            if (status >= 400) {
                throw new MobileKeysException(answer.optString("error", "HTTP " + status));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "{}";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
