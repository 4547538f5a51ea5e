// Stand-in for the jallelor capture server (session token, claim with its overlay, frame stream,
// verdict): an in-process HTTP server on 127.0.0.1 with in-memory sessions.
package standin.jallelor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.norrilin.NorrilinCloudServer;

/**
 * POST /sessions issues a token. POST /claim {token, device_id} claims it once and answers a new
 * random overlay (rows of tiles, each a flash colour and a frame to hold the face in) with
 * frames_per_tile. POST /frames?token&tile&width&height takes one NV21 frame of that size for a
 * tile (its luminance kept as the session's last frame). POST /result {token} passes the session when
 * every tile got its frames and a face (as the ID-capture cloud finds one) in them, else fails it.
 */
public final class CaptureServer implements AutoCloseable {
    private static final String COLOURS = "rgbcmy";
    private static final int TILES = 4;
    private static final int FRAMES_PER_TILE = 3;

    private static final class Session {
        boolean claimed;
        String deviceId;
        int[] framesPerTile;
        int[] facesPerTile;
        Boolean passed;
        BufferedImage lastFrame;
    }

    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public CaptureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sessions", exchange -> handle(exchange, this::newSession));
        server.createContext("/claim", exchange -> handle(exchange, this::claim));
        server.createContext("/frames", exchange -> handle(exchange, this::frame));
        server.createContext("/result", exchange -> handle(exchange, this::result));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String createSession() {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session());
        return token;
    }

    /**
     * The verdict of a session: null while it has none.
     */
    public Boolean passed(String token) {
        Session session = sessions.get(token);
        return session == null ? null : session.passed;
    }

    /**
     * The luminance of the last frame streamed for a session: null before any.
     */
    public BufferedImage lastFrame(String token) {
        Session session = sessions.get(token);
        return session == null ? null : session.lastFrame;
    }

    public String deviceId(String token) {
        Session session = sessions.get(token);
        return session == null ? null : session.deviceId;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private interface Handler {
        Object[] answer(HttpExchange exchange, byte[] body) throws JSONException;
    }

    private static Object[] refuse(int status, String code, String message) throws JSONException {
        return new Object[]{status, new JSONObject().put("code", code).put("message", message)};
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        Object[] answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            answer = "POST".equals(exchange.getRequestMethod())
                    ? handler.answer(exchange, body.toByteArray())
                    : refuse(405, "method_not_allowed", exchange.getRequestMethod());
        } catch (JSONException e) {
            answer = new Object[]{400, "{\"code\":\"bad_request\",\"message\":" + JSONObject.quote(e.getMessage()) + "}"};
        }
        byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] newSession(HttpExchange exchange, byte[] body) throws JSONException {
        return new Object[]{200, new JSONObject().put("token", createSession())};
    }

    private Object[] claim(HttpExchange exchange, byte[] body) throws JSONException {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        Session session = sessions.get(request.optString("token"));
        if (session == null) {
            return refuse(401, "invalid_token", "Unknown session");
        }
        synchronized (session) {
            if (session.claimed) {
                return refuse(409, "session_claimed", "The session was already claimed");
            }
            session.claimed = true;
            session.deviceId = request.optString("device_id", null);
            session.framesPerTile = new int[TILES];
            session.facesPerTile = new int[TILES];
        }
        JSONArray overlay = new JSONArray();
        for (int i = 0; i < TILES; i++) {
            float size = 0.5f + random.nextFloat() * 0.2f;
            overlay.put(new JSONArray()
                    .put(new JSONObject().put("type", "flash").put("colour", String.valueOf(COLOURS.charAt(random.nextInt(COLOURS.length())))))
                    .put(new JSONObject().put("type", "ellipse")
                            .put("x", (1 - size) / 2).put("y", (1 - size) / 2).put("width", size).put("height", size)
                            .put("stroke_colour", new JSONArray().put(255).put(255).put(255))
                            .put("fill_colour", new JSONArray().put(0).put(0).put(0).put(0))
                            .put("stroke_width", 6)));
        }
        return new Object[]{200, new JSONObject().put("overlay", overlay).put("frames_per_tile", FRAMES_PER_TILE)};
    }

    private Object[] frame(HttpExchange exchange, byte[] body) throws JSONException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Session session = sessions.get(query.get("token"));
        if (session == null || !session.claimed) {
            return refuse(401, "invalid_token", "No claimed session");
        }
        int tile;
        int width;
        int height;
        try {
            tile = Integer.parseInt(query.get("tile"));
            width = Integer.parseInt(query.get("width"));
            height = Integer.parseInt(query.get("height"));
        } catch (NumberFormatException e) {
            return refuse(400, "bad_frame", "tile, width and height are needed");
        }
        if (body.length != width * height * 3 / 2) {
            return refuse(400, "bad_frame", "An NV21 frame of " + width + "x" + height + " has " + width * height * 3 / 2 + " bytes, not " + body.length);
        }
        synchronized (session) {
            if (tile < 0 || tile >= session.framesPerTile.length) {
                return refuse(400, "bad_frame", "No tile " + tile);
            }
            session.framesPerTile[tile]++;
            session.lastFrame = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            session.lastFrame.getRaster().setDataElements(0, 0, width, height, Arrays.copyOf(body, width * height));
            if (NorrilinCloudServer.showsFace(session.lastFrame)) {
                session.facesPerTile[tile]++;
            }
            return new Object[]{200, new JSONObject().put("received", session.framesPerTile[tile])};
        }
    }

    private Object[] result(HttpExchange exchange, byte[] body) throws JSONException {
        String token = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("token");
        Session session = sessions.get(token);
        if (session == null || !session.claimed) {
            return refuse(401, "invalid_token", "No claimed session");
        }
        synchronized (session) {
            for (int i = 0; i < session.framesPerTile.length; i++) {
                if (session.framesPerTile[i] < FRAMES_PER_TILE) {
                    session.passed = false;
                    return new Object[]{200, new JSONObject().put("passed", false).put("code", "incomplete_scan")
                            .put("message", "Tile " + i + " got " + session.framesPerTile[i] + " of " + FRAMES_PER_TILE + " frames")};
                }
                if (session.facesPerTile[i] == 0) {
                    session.passed = false;
                    return new Object[]{200, new JSONObject().put("passed", false).put("code", "no_face")
                            .put("message", "Tile " + i + " shows no face")};
                }
            }
            session.passed = true;
            return new Object[]{200, new JSONObject().put("passed", true).put("token", token)};
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }
}
