// Stand-in for the ID-capture cloud that the norrilin SDK calls: the document-processing service
// (instances, images, barcodes, classification, data, health cards), face match and passive
// liveness, worked out from what is uploaded; IP liveness (setup of a session on the jallelor
// capture-server stand-in, result from what that server saw); and the licence checks, which always
// refuse: the account authorisation (acas, and the legacy subscriptions check) and IP liveness's
// credential check.
package standin.norrilin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.jallelor.CaptureServer;

public final class NorrilinCloudServer {

    /** One document-processing instance: the uploaded JPEGs and barcode texts, by side (0, 1). */
    private static final class Instance {
        final boolean healthCard;
        final String subscription;
        final Map<Integer, byte[]> images = new TreeMap<>();
        final Map<Integer, String> barcodes = new TreeMap<>();

        Instance(boolean healthCard, String subscription) {
            this.healthCard = healthCard;
            this.subscription = subscription;
        }
    }

    private final HttpServer server;
    private final Map<String, Instance> instances = new ConcurrentHashMap<>();
    private final AtomicInteger refusedAuthorizations = new AtomicInteger();
    /** IP-liveness sessions: capture-server token to user id. */
    private final Map<String, String> livenessUsers = new ConcurrentHashMap<>();
    private final CaptureServer captureServer = new CaptureServer();

    public NorrilinCloudServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port, the base of every endpoint. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An acas endpoint on this server that the SDK accepts (it must end in the acas host name). */
    public String acasEndpoint() {
        return baseUrl() + "/acas.norrilin.net";
    }

    public int refusedAuthorizations() {
        return refusedAuthorizations.get();
    }

    public boolean hasInstance(String id) {
        return instances.containsKey(id);
    }

    public void stop() {
        server.stop(0);
        captureServer.close();
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/acas.norrilin.net/") || path.equals("/AssureIDService/subscriptions")) {
            refusedAuthorizations.incrementAndGet();
            json(ex, 401, new JSONObject().put("Error", "Account not authorized"));
            return;
        }
        // Only whether an Authorization header is present is checked; any value passes, whereas a
        // real cloud service verifies the credentials it carries.
        if (ex.getRequestHeaders().getFirst("Authorization") == null) {
            json(ex, 401, new JSONObject().put("Error", "No credentials"));
            return;
        }
        String[] parts = path.split("/");
        if (path.startsWith("/AssureIDService/Document/")) {
            document(ex, method, parts, query, body);
        } else if (path.startsWith("/api/v1/MedicalCard")) {
            healthCard(ex, method, path, query, body);
        } else if (path.equals("/api/v1/facematch") && method.equals("POST")) {
            faceMatch(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/api/v1/liveness") && method.equals("POST")) {
            passiveLiveness(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/api/v1/Credentials") && method.equals("POST")) {
            json(ex, 200, new JSONObject().put("IsLivenessEnabled", false));
        } else if (path.equals("/api/v1/Liveness")) {
            ipLiveness(ex, method, query);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** parts: ["", "AssureIDService", "Document", id-or-"Instance", sub-resource...] */
    private void document(HttpExchange ex, String method, String[] parts, Map<String, String> query, byte[] body)
            throws Exception {
        if (parts.length == 4 && parts[3].equals("Instance") && method.equals("POST")) {
            JSONObject settings = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String id = UUID.randomUUID().toString();
            instances.put(id, new Instance(settings.optInt("ImageCroppingExpectedSize") == 1,
                    settings.optString("SubscriptionId")));
            send(ex, 201, "application/json", ("\"" + id + "\"").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Instance instance = instances.get(parts[3]);
        if (instance == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String sub = parts.length > 4 ? parts[4] : "";
        int side = query.containsKey("side") ? Integer.parseInt(query.get("side")) : 0;
        if (sub.isEmpty() && method.equals("DELETE")) {
            instances.remove(parts[3]);
            send(ex, 204, null, null);
        } else if (sub.isEmpty() && method.equals("GET")) {
            if (!instance.images.containsKey(0)) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                json(ex, 200, documentData(parts[3], instance));
            }
        } else if (sub.equals("Image") && method.equals("POST")) {
            upload(ex, instance, side, body);
        } else if (sub.equals("Image") && method.equals("GET") && instance.images.containsKey(side)) {
            send(ex, 200, "image/jpeg", instance.images.get(side));
        } else if (sub.equals("Barcode") && method.equals("POST")) {
            instance.barcodes.put(side, new String(body, StandardCharsets.UTF_8));
            send(ex, 201, null, null);
        } else if (sub.equals("Classification") && method.equals("GET") && instance.images.containsKey(0)) {
            json(ex, 200, classification(instance.images.get(0)));
        } else if (sub.equals("Field") && method.equals("GET") && "Photo".equals(query.get("key"))
                && instance.images.containsKey(0)) {
            BufferedImage front = decode(instance.images.get(0));
            // The Photo field is always the left third of the front image at full height, cut
            // without looking for a face, rather than a portrait located on the document.
            send(ex, 200, "image/jpeg", encode(front.getSubimage(0, 0, Math.max(1, front.getWidth() / 3), front.getHeight())));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void healthCard(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body)
            throws Exception {
        Instance instance = instances.get(query.get("instanceId"));
        if (instance == null || !instance.healthCard || !instance.subscription.equals(query.get("subscriptionId"))) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (path.equals("/api/v1/MedicalCard/Image") && method.equals("POST")) {
            upload(ex, instance, Integer.parseInt(query.getOrDefault("side", "0")), body);
        } else if (path.equals("/api/v1/MedicalCard") && method.equals("GET")) {
            String base = baseUrl() + "/AssureIDService/Document/" + query.get("instanceId") + "/Image?side=";
            JSONObject data = new JSONObject().put("InstanceId", query.get("instanceId"));
            if (instance.images.containsKey(0)) data.put("FrontImage", base + 0);
            if (instance.images.containsKey(1)) data.put("BackImage", base + 1);
            json(ex, 200, data);
        } else if (path.equals("/api/v1/MedicalCard") && method.equals("DELETE")) {
            instances.remove(query.get("instanceId"));
            send(ex, 204, null, null);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void upload(HttpExchange ex, Instance instance, int side, byte[] jpeg) throws Exception {
        if (decode(jpeg) == null) {
            json(ex, 400, new JSONObject().put("Error", "Not an image"));
            return;
        }
        instance.images.put(side, jpeg);
        send(ex, 201, null, null);
    }

    /**
     * By the front image's long-over-short ratio: ID-1 card (1.586, front and back), ID-3 passport
     * page (1.42, front only), else unknown (Class 0).
     */
    private static JSONObject classification(byte[] front) throws Exception {
        BufferedImage image = decode(front);
        double ratio = (double) Math.max(image.getWidth(), image.getHeight()) / Math.min(image.getWidth(), image.getHeight());
        JSONObject type = new JSONObject();
        JSONArray supported = new JSONArray().put(new JSONObject().put("Light", 0).put("Side", 0));
        if (Math.abs(ratio - 85.60 / 53.98) < 0.08) {
            type.put("Class", 4).put("ClassName", "Identification Card").put("Size", 1);
            supported.put(new JSONObject().put("Light", 0).put("Side", 1));
        } else if (Math.abs(ratio - 125.0 / 88.0) < 0.08) {
            type.put("Class", 1).put("ClassName", "Passport").put("Size", 3);
        } else {
            type.put("Class", 0).put("ClassName", "Unknown");
            supported = new JSONArray();
        }
        type.put("Name", type.getString("ClassName")).put("SupportedImages", supported);
        return new JSONObject().put("Mode", 0).put("Type", type);
    }

    /** Fields: the class name, the photo's address and what the barcodes carry (AAMVA element ids). */
    private JSONObject documentData(String id, Instance instance) throws Exception {
        JSONObject classification = classification(instance.images.get(0));
        String base = baseUrl() + "/AssureIDService/Document/" + id;
        JSONArray fields = new JSONArray()
                .put(field("Document Class Name", "string", classification.getJSONObject("Type").getString("ClassName")))
                .put(field("Photo", "uri", base + "/Field/Image?key=Photo"));
        Map<String, String> names = new HashMap<>();
        names.put("DCS", "Surname");
        names.put("DAC", "Given Name");
        names.put("DAQ", "Document Number");
        names.put("DBB", "Birth Date");
        names.put("DBA", "Expiration Date");
        String surname = "", given = "";
        for (String barcode : instance.barcodes.values()) {
            for (String line : barcode.split("[\\r\\n]+")) {
                line = line.trim();
                if (line.length() > 3 && names.containsKey(line.substring(0, 3))) {
                    fields.put(field(names.get(line.substring(0, 3)), "string", line.substring(3)));
                    if (line.startsWith("DCS")) surname = line.substring(3);
                    if (line.startsWith("DAC")) given = line.substring(3);
                }
            }
        }
        JSONArray images = new JSONArray();
        for (Map.Entry<Integer, byte[]> e : instance.images.entrySet()) {
            BufferedImage image = decode(e.getValue());
            images.put(new JSONObject().put("Side", e.getKey()).put("Light", 0).put("MimeType", "image/jpeg")
                    .put("HorizontalResolution", image.getWidth()).put("VerticalResolution", image.getHeight())
                    .put("Uri", base + "/Image?side=" + e.getKey()));
        }
        JSONObject data = new JSONObject().put("InstanceId", id).put("Result", 1)
                .put("Classification", classification).put("Fields", fields).put("Images", images);
        if (!surname.isEmpty()) data.put("Biographic", new JSONObject().put("FullName", (given + " " + surname).trim()));
        return data;
    }

    private static JSONObject field(String key, String type, String value) throws Exception {
        return new JSONObject().put("Key", key).put("Name", key).put("Type", type).put("Value", value);
    }

    /** Score: correlation (0..100) of the two faces' 16x16 luminance thumbnails; a match from 70. */
    private void faceMatch(HttpExchange ex, JSONObject request) throws Exception {
        JSONObject data = request.optJSONObject("Data");
        BufferedImage one = data == null ? null : decode(Base64.getDecoder().decode(data.optString("ImageOne")));
        BufferedImage two = data == null ? null : decode(Base64.getDecoder().decode(data.optString("ImageTwo")));
        if (one == null || two == null) {
            json(ex, 400, new JSONObject().put("Error", "Unreadable image"));
            return;
        }
        int score = faceScore(one, two);
        json(ex, 200, new JSONObject().put("Score", score).put("IsMatch", score >= 70)
                .put("TransactionId", UUID.randomUUID().toString()));
    }

    /** Whether the two images (JPEG, PNG…) show the same face by the face match's score. */
    public static boolean sameFace(byte[] one, byte[] two) throws IOException {
        BufferedImage a = decode(one), b = decode(two);
        return a != null && b != null && faceScore(a, b) >= 70;
    }

    private static int faceScore(BufferedImage one, BufferedImage two) {
        double[] a = thumbnail(one), b = thumbnail(two);
        double ma = mean(a), mb = mean(b), cov = 0, va = 0, vb = 0;
        for (int i = 0; i < a.length; i++) {
            cov += (a[i] - ma) * (b[i] - mb);
            va += (a[i] - ma) * (a[i] - ma);
            vb += (b[i] - mb) * (b[i] - mb);
        }
        double correlation = va == 0 || vb == 0 ? (va == vb && ma == mb ? 1 : 0) : cov / Math.sqrt(va * vb);
        return (int) Math.round(Math.max(0, correlation) * 100);
    }

    /**
     * Unreadable: FailedToReadImage; short side under 100 px: FaceTooSmall; flat (luminance spread
     * under 10): FaceNotFound; too dark or bright: PoorQuality; else Live when the spread (score,
     * twice the spread up to 100) reaches 50.
     */
    private void passiveLiveness(HttpExchange ex, JSONObject request) throws Exception {
        String transaction = UUID.randomUUID().toString();
        BufferedImage image = decode(Base64.getDecoder().decode(request.optString("Image")));
        if (image == null) {
            json(ex, 400, new JSONObject().put("ErrorCode", "FailedToReadImage").put("Error", "Image unreadable").put("TransactionId", transaction));
            return;
        }
        if (Math.min(image.getWidth(), image.getHeight()) < 100) {
            json(ex, 400, new JSONObject().put("ErrorCode", "FaceTooSmall").put("Error", "Face too small").put("TransactionId", transaction));
            return;
        }
        if (!showsFace(image)) {
            json(ex, 400, new JSONObject().put("ErrorCode", "FaceNotFound").put("Error", "No face found").put("TransactionId", transaction));
            return;
        }
        double m = mean(thumbnail(image)), spread = spread(image);
        int score = (int) Math.min(100, Math.round(spread * 2));
        String assessment = m < 40 || m > 215 ? "PoorQuality" : score >= 50 ? "Live" : "NotLive";
        json(ex, 200, new JSONObject().put("TransactionId", transaction)
                .put("LivenessResult", new JSONObject().put("Score", score).put("LivenessAssessment", assessment)));
    }

    /**
     * POST: a capture-server session. GET: that session's result, live when the capture server
     * passed it, with the last frame it was streamed (none before any).
     */
    private void ipLiveness(HttpExchange ex, String method, Map<String, String> query) throws Exception {
        if (method.equals("POST")) {
            String token = captureServer.createSession();
            String user = UUID.randomUUID().toString();
            livenessUsers.put(token, user);
            json(ex, 200, new JSONObject().put("Token", token).put("UserId", user).put("ApiEndpoint", captureServer.url()));
        } else if (method.equals("GET") && query.get("userId") != null && query.get("userId").equals(livenessUsers.get(query.get("token")))) {
            BufferedImage frame = captureServer.lastFrame(query.get("token"));
            json(ex, 200, new JSONObject().put("IsLive", Boolean.TRUE.equals(captureServer.passed(query.get("token"))))
                    .put("Image", frame == null ? "" : Base64.getEncoder().encodeToString(encode(frame))));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Whether the image shows a face: its luminance is not flat (the passive liveness's FaceNotFound). */
    public static boolean showsFace(BufferedImage image) {
        return spread(image) >= 10;
    }

    /** The standard deviation of the luminance of the image's 16x16 thumbnail. */
    private static double spread(BufferedImage image) {
        double[] lum = thumbnail(image);
        double m = mean(lum), spread = 0;
        for (double v : lum) spread += (v - m) * (v - m);
        return Math.sqrt(spread / lum.length);
    }

    private static double[] thumbnail(BufferedImage image) {
        double[] values = new double[256];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int rgb = image.getRGB(x * image.getWidth() / 16 + image.getWidth() / 32, y * image.getHeight() / 16 + image.getHeight() / 32);
                values[y * 16 + x] = ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000.0;
            }
        }
        return values;
    }

    private static double mean(double[] values) {
        double sum = 0;
        for (double v : values) sum += v;
        return sum / values.length;
    }

    private static BufferedImage decode(byte[] bytes) throws IOException {
        return bytes == null || bytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }

    private static byte[] encode(BufferedImage image) throws Exception {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) result.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
