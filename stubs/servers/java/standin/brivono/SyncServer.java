// Stands in for the vendor's sync/authorisation server of the brivono TR framework: an auth code
// (with its PIN) authorises a phone, sync hands back the credentials and owners held for it, plus
// status, broker transfers, remote programming and clock update cookies. In memory, seeded by the
// caller; requests and answers are encrypted the way the framework's AuthSession expects.
package standin.brivono;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Base32;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SyncServer implements AutoCloseable {
    /** What the server holds for one issued auth code. */
    public static final class Phone {
        final byte[] key;
        final byte[] id;
        final long serialNumber;
        final byte[] kpin = new byte[16];
        boolean authorized;
        String syncCode = "0000";
        final List<JSONObject> credentials = new ArrayList<>();
        final List<JSONObject> owners = new ArrayList<>();
        final List<JSONObject> activity = new ArrayList<>();
        final List<JSONObject> transfers = new ArrayList<>();
        final Map<Long, List<JSONObject>> programmingCookies = new ConcurrentHashMap<>();
        final Map<Long, List<JSONObject>> deviceNames = new ConcurrentHashMap<>();
        final Map<Long, List<JSONObject>> firmwareSets = new ConcurrentHashMap<>();

        Phone(byte[] key, byte[] id, long serialNumber) {
            this.key = key;
            this.id = id;
            this.serialNumber = serialNumber;
            new SecureRandom().nextBytes(kpin);
            // The phone stores its kpin zero-padded: a last byte of zero would be lost.
            kpin[15] |= 1;
        }

        public boolean isAuthorized() { return authorized; }

        public List<JSONObject> getActivity() { return activity; }

        public List<JSONObject> getTransfers() { return transfers; }
    }

    private final HttpServer server;
    private final Map<String, Phone> phonesById = new ConcurrentHashMap<>();
    private final Map<String, Phone> phonesByCode = new ConcurrentHashMap<>();

    public SyncServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** The base URL to hand to setAuthorizationCode as its sync URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // region Seeding

    /** Issues an auth code for a phone that will enter the PIN; the phone gets the serial number. */
    public Phone issueAuthorizationCode(String authCode, String pin, long serialNumber) throws Exception {
        final byte[] p1 = concat(new Base32().decode(authCode), sha256(utf16(
                "ElectronicKeyWebApplicationInterface")), sha256(utf16(pin)));
        final byte[] s1 = sha256(p1);
        final Phone phone = new Phone(Arrays.copyOf(s1, 16), Arrays.copyOf(sha256(s1), 16), serialNumber);
        phonesById.put(b64(phone.id), phone);
        phonesByCode.put(authCode, phone);
        return phone;
    }

    /** A credential (a cookie JSON object with its Base64 "Data") held for the code's phone. */
    public void addCredential(String authCode, JSONObject cookie) {
        phonesByCode.get(authCode).credentials.add(cookie);
    }

    public void addOwner(String authCode, JSONObject owner) {
        phonesByCode.get(authCode).owners.add(owner);
    }

    /** A device name of the owner's inventory, for installers. */
    public void addDeviceName(String authCode, long ownerId, JSONObject deviceName) {
        phonesByCode.get(authCode).deviceNames.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(deviceName);
    }

    /** A firmware set (with its images) of the owner's inventory, for installers. */
    public void addFirmwareSet(String authCode, long ownerId, JSONObject firmwareSet) {
        phonesByCode.get(authCode).firmwareSets.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(firmwareSet);
    }

    public void addRemoteProgrammingCookie(String authCode, long ownerId, JSONObject cookie) {
        phonesByCode.get(authCode).programmingCookies
                .computeIfAbsent(ownerId, k -> new ArrayList<>()).add(cookie);
    }

    // endregion

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
            if (endpoint.equals("Status")) {
                final JSONObject status = new JSONObject()
                        .put("Status", "OK")
                        .put("ServerTime", System.currentTimeMillis())
                        .put("Phones", phonesById.size());
                send(exchange, 200, status.toString().getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            final String idHeader = exchange.getRequestHeaders().getFirst("ID");
            final String authHeader = exchange.getRequestHeaders().getFirst("Auth");
            if (idHeader == null || authHeader == null) {
                refuse(exchange, 400, "MissingHeader", "ID and Auth headers are required");
                return;
            }
            final String authorizationId = new JSONObject(idHeader).optString("AuthorizationID");
            final Phone phone = phonesById.get(authorizationId);
            if (phone == null) {
                refuse(exchange, 401, "InvalidAuthorization", "Unknown authorization code or PIN");
                return;
            }
            final JSONObject auth = new JSONObject(decryptText(phone.key, phone.id, authHeader));
            if (!authorizationId.equals(auth.optString("AuthorizationID"))) {
                refuse(exchange, 401, "InvalidAuthorization", "Authorization ID mismatch");
                return;
            }
            if (!endpoint.equals("Authorize") && !phone.authorized) {
                refuse(exchange, 401, "NotAuthorized", "The phone has not authorized");
                return;
            }
            final String bodyText = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            final JSONObject body = bodyText.isEmpty() ? new JSONObject() : new JSONObject(decryptText(phone.key, phone.id, bodyText));
            final JSONObject answer;
            synchronized (phone) {
                answer = answer(endpoint, phone, body);
            }
            if (answer == null) {
                refuse(exchange, 404, "UnknownEndpoint", endpoint);
                return;
            }
            phone.syncCode = String.format("%04d", (Integer.parseInt(phone.syncCode) + 1) % 10000);
            final JSONObject authAnswer = new JSONObject()
                    .put("SyncCode", phone.syncCode)
                    .put("ClientChallenge", auth.optString("ClientChallenge"))
                    .put("ServerSupportsVersionInfo", true);
            final byte[] challenge = Base64.getDecoder().decode(auth.optString("ClientChallenge"));
            final byte[] encryptedBody = aes(phone.key, challenge, gzip(answer.toString().getBytes(StandardCharsets.ISO_8859_1)));
            send(exchange, 200, Base64.getEncoder().encode(encryptedBody), encryptText(phone.key, phone.id, authAnswer.toString()));
        } catch (Exception e) {
            refuse(exchange, 400, "BadRequest", String.valueOf(e));
        }
    }

    private JSONObject answer(String endpoint, Phone phone, JSONObject body) throws Exception {
        switch (endpoint) {
            case "Authorize":
                phone.authorized = true;
                return new JSONObject()
                        .put("KpinToken", b64(phone.kpin))
                        .put("SerialNumber", phone.serialNumber);
            case "Credentials": {
                return new JSONObject().put("Cookies", new JSONArray(phone.credentials));
            }
            case "Owners":
                return new JSONObject().put("Owners", new JSONArray(phone.owners));
            case "Activity": {
                final JSONArray events = body.optJSONArray("Tracking");
                for (int i = 0; events != null && i < events.length(); i++) {
                    phone.activity.add(events.getJSONObject(i));
                }
                return new JSONObject().put("Received", events != null ? events.length() : 0);
            }
            case "Inventory": {
                final long ownerId = body.optLong("OwnerID");
                return new JSONObject()
                        .put("DeviceNames", new JSONArray(phone.deviceNames.getOrDefault(ownerId, new ArrayList<>())))
                        .put("FirmwareSets", new JSONArray(phone.firmwareSets.getOrDefault(ownerId, new ArrayList<>())));
            }
            case "BrokerTransfer":
                phone.transfers.add(body);
                return new JSONObject().put("Transferred", true);
            case "RemoteProgrammingCookie": {
                final List<JSONObject> cookies = phone.programmingCookies.get(body.optLong("OwnerID"));
                return new JSONObject().put("Cookies", new JSONArray(cookies != null ? cookies : new ArrayList<>()));
            }
            case "RtcUpdateCookie": {
                // A clock write for the broker: command, config, ticks of 3.75 s since midnight and
                // days since 2000 (little-endian), then a MAC made with the phone's kpin.
                final long now = System.currentTimeMillis();
                final long sinceBase = now - 946684800000L;
                final long days = sinceBase / 86400000L;
                final long ticks = sinceBase % 86400000L / 3750L;
                final byte[] cookie = new byte[24];
                cookie[0] = 0x49;
                cookie[1] = 0x02;
                cookie[2] = (byte) ticks;
                cookie[3] = (byte) (ticks >> 8);
                cookie[4] = (byte) days;
                cookie[5] = (byte) (days >> 8);
                System.arraycopy(sha256(concat(phone.kpin, Arrays.copyOf(cookie, 8))), 0, cookie, 8, 16);
                return new JSONObject().put("Nonce", b64(cookie)).put("Timestamp", now)
                        .put("SerialNumber", body.optString("SerialNumber"));
            }
            default:
                return null;
        }
    }

    private static void refuse(HttpExchange exchange, int status, String code, String message) throws IOException {
        final JSONObject refusal = new JSONObject();
        try {
            refusal.put("ErrorCode", code).put("Message", message);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        final String json = refusal.toString();
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String authHeader) throws IOException {
        if (authHeader != null) {
            exchange.getResponseHeaders().add("Auth", authHeader);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // region Crypto: AES-CBC over zero-padded GZIP, Base64 text

    private static String encryptText(byte[] key, byte[] iv, String text) throws Exception {
        return b64(aes(key, iv, gzip(text.getBytes(StandardCharsets.ISO_8859_1))));
    }

    private static String decryptText(byte[] key, byte[] iv, String base64) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        final byte[] plain = cipher.doFinal(Base64.getDecoder().decode(base64.trim()));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(plain))) {
            return new String(readAll(in), StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
        final byte[] padded = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
        final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(padded);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] concat(byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    // endregion
}
