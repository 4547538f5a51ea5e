// Stand-in for the guest-key backend the openkey SDK (com.miviza) calls (WebService): a small HTTP server on
// 127.0.0.1 with in-memory partners, guests (auth code -> mobile key with rooms and lock modules) and registered
// devices, answering from what it is sent.
package standin.locks;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OpenKeyServer {

    private static final String PREFIX = "/api/sdk/guest";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Set<String> partners = new HashSet<>();
    private final Map<String, JsonObject> keysByCode = new LinkedHashMap<>();
    private final Set<String> registeredCodes = new HashSet<>();

    public OpenKeyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public OpenKeyServer addPartner(String accessKey) {
        partners.add(accessKey);
        return this;
    }

    /** A guest whose auth code holds mobile key keyId for one room with one lock module. */
    public OpenKeyServer addGuest(String authCode, int keyId, String room, String moduleMac, byte[] payload) {
        JsonObject module = new JsonObject();
        module.addProperty("id", "module-" + moduleMac);
        module.addProperty("mac", moduleMac);
        module.addProperty("payload", Base64.getEncoder().encodeToString(payload));
        module.addProperty("weight", 1.0);
        JsonArray modules = new JsonArray();
        modules.add(module);
        JsonObject roomJson = new JsonObject();
        roomJson.addProperty("id", "room-" + room);
        roomJson.addProperty("title", room);
        roomJson.add("modules", modules);
        JsonArray rooms = new JsonArray();
        rooms.add(roomJson);
        JsonObject key = new JsonObject();
        key.addProperty("id", keyId);
        key.addProperty("hash", Integer.toHexString((authCode + keyId).hashCode()));
        key.add("rooms", rooms);
        keysByCode.put(authCode, key);
        return this;
    }

    public boolean isRegistered(String authCode) {
        return registeredCodes.contains(authCode);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String partner = exchange.getRequestHeaders().getFirst("X-DRK-ACCESSKEY");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("Date");
        if (partner == null || !partners.contains(partner) || authorization == null || date == null) {
            send(exchange, 403, failure("Unknown partner or missing headers"));
            return;
        }
        if (path.equals("/devices/register") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String nonce = body == null || !body.has("nonce") ? null : body.get("nonce").getAsString();
            for (String code : keysByCode.keySet()) {
                if (nonce != null && sign(code, date, nonce).equals(authorization)) {
                    registeredCodes.add(code);
                    JsonObject data = new JsonObject();
                    data.addProperty("message", "Device registered");
                    send(exchange, 200, success(data));
                    return;
                }
            }
            send(exchange, 401, failure("Bad signature"));
            return;
        }
        String code = authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        JsonObject key = code == null ? null : keysByCode.get(code);
        if (key == null) {
            send(exchange, 401, failure("Unknown auth code"));
            return;
        }
        if (path.equals("/devices")) {
            if (!registeredCodes.contains(code)) {
                send(exchange, 200, failure("Device not registered"));
                return;
            }
            JsonObject device = new JsonObject();
            device.addProperty("id", "device-" + code.hashCode());
            device.addProperty("partner_id", partner);
            send(exchange, 200, success(device));
        } else if (!registeredCodes.contains(code)) {
            send(exchange, 401, failure("Device not registered"));
        } else if (path.equals("/mobile_keys")) {
            JsonObject summary = new JsonObject();
            summary.addProperty("id", key.get("id").getAsInt());
            summary.addProperty("hash", key.get("hash").getAsString());
            JsonArray rooms = new JsonArray();
            for (var room : key.getAsJsonArray("rooms")) {
                JsonObject r = new JsonObject();
                r.add("id", room.getAsJsonObject().get("id"));
                r.add("title", room.getAsJsonObject().get("title"));
                rooms.add(r);
            }
            summary.add("rooms", rooms);
            JsonArray list = new JsonArray();
            list.add(summary);
            send(exchange, 200, success(list));
        } else if (path.equals("/mobile_keys/" + key.get("id").getAsInt())) {
            send(exchange, 200, success(key));
        } else {
            send(exchange, 404, failure("No such key"));
        }
    }

    static String sign(String authCode, String date, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(authCode.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal((date + "\n" + nonce).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject success(com.google.gson.JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("data", data);
        return out;
    }

    private static JsonObject failure(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("message", message);
        return out;
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
