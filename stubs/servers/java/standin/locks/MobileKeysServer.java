// Stand-in for the mobile-keys endpoint server that the com.assaabloy.mobilekeys replacement calls: a small HTTP
// server on 127.0.0.1 with in-memory invitation codes (each good once, for the keys issued with it) and endpoints.
package standin.locks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileKeysServer {

    private final HttpServer server;
    private final Map<String, JSONArray> invitations = new HashMap<>();
    private final Map<String, JSONArray> endpoints = new HashMap<>();
    private final Map<String, JSONArray> issued = new HashMap<>();
    private int nextEndpoint = 1;

    public MobileKeysServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/endpoint/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Issues an invitation code with no key yet (keys follow with {@link #invite(String, String, int, String)}); its key list. */
    public synchronized JSONArray invite(String invitationCode) {
        JSONArray keys = issued.get(invitationCode);
        if (keys == null) {
            keys = new JSONArray();
            issued.put(invitationCode, keys);
            invitations.put(invitationCode, keys);
        }
        return keys;
    }

    /**
     * Issues an invitation code for one key opening the readers of a lock service code; for a code already issued,
     * one more key for it (and for the endpoint set up with it, delivered at its next update).
     */
    public synchronized MobileKeysServer invite(String invitationCode, String label, int serviceCode, String credentialHex) {
        try {
            JSONArray keys = invite(invitationCode);
            JSONObject key = new JSONObject().put("identifier", "key-" + invitationCode + "-" + keys.length()).put("label", label)
                    .put("cardNumber", String.valueOf(serviceCode)).put("credential", credentialHex);
            keys.put(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public int endpointCount() {
        return endpoints.size();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/endpoint/setup")) {
                JSONArray keys = invitations.remove(body.optString("invitationCode"));
                if (keys == null || body.optString("applicationId").isEmpty()) {
                    send(exchange, 400, new JSONObject().put("error", "Invalid invitation code"));
                    return;
                }
                String endpointId = "endpoint-" + nextEndpoint++;
                endpoints.put(endpointId, keys);
                send(exchange, 200, new JSONObject().put("endpointId", endpointId).put("keys", keys));
                return;
            }
            String endpointId = body.optString("endpointId");
            JSONArray keys = endpoints.get(endpointId);
            if (keys == null) {
                send(exchange, 404, new JSONObject().put("error", "Unknown endpoint"));
            } else if (path.equals("/endpoint/update")) {
                send(exchange, 200, new JSONObject().put("endpointId", endpointId).put("keys", keys));
            } else if (path.equals("/endpoint/unregister")) {
                endpoints.remove(endpointId);
                send(exchange, 200, new JSONObject());
            } else {
                send(exchange, 404, new JSONObject().put("error", "No such call"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"Bad request\"}");
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, body.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
