// Stand-in for the lock vendor's mobile-key backend (<serverUrl>/sdk/<Operation>, Basic auth):
// registrations, devices and key files in memory, answering what the SDK sends.
package standin.telmerex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TelmerexBackendServer {
    /** Codes of 30000 and above are failures to the SDK. */
    public static final int UNKNOWN_INSTANCE = 30001;
    public static final int WRONG_TOKEN = 30002;
    public static final int NOT_REGISTERED = 30003;

    /** A key file of the wallet with what the plugin needs to serve it to readers. */
    public static final class KeyFile {
        public long projectId;
        public byte[] fileId;
        public String definitionName;
        public byte[] data;
        public byte[] readKey;
        public byte accessMode;
        public byte[] identifier = {1, 2, 3, 4};
        public boolean ble = true;
        public boolean hce = true;
        public final Map<String, String> systemParams = new LinkedHashMap<>();
        public final Map<String, String> customParams = new LinkedHashMap<>();
        boolean removed;
    }

    /** One phone: registration state, last device info and the files on it. */
    public static final class Instance {
        public final String id = UUID.randomUUID().toString();
        public final long mobileAppId;
        public final String publicRegistrationId;
        public final String token;
        public String deviceId;
        public JSONObject deviceInfo;
        public final List<KeyFile> files = new ArrayList<>();
        final Map<String, Boolean> onDevice = new LinkedHashMap<>();
        String pendingFile;
        long operationId;

        Instance(long mobileAppId, String publicRegistrationId, String token) {
            this.mobileAppId = mobileAppId;
            this.publicRegistrationId = publicRegistrationId;
            this.token = token;
        }
    }

    private final HttpServer server;
    private final String authorization;
    private final Map<String, Instance> instances = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> issuedTokens = new LinkedHashMap<>();

    public TelmerexBackendServer(String user, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sdk/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Instance instance(String id) {
        return instances.get(id);
    }

    public synchronized Instance byPublicId(String publicRegistrationId) {
        for (Instance instance : instances.values())
            if (instance.publicRegistrationId.equals(publicRegistrationId))
                return instance;
        return null;
    }

    /**
     * Issues the registration token of a phone before it asks to register (as the wallet's own
     * backend does): the phone registering under publicRegistrationId must confirm with it.
     */
    public synchronized String issueToken(String publicRegistrationId) {
        String token = String.format("%06d", random.nextInt(1000000));
        issuedTokens.put(publicRegistrationId, token);
        return token;
    }

    public synchronized void assign(Instance instance, KeyFile file) {
        instance.files.add(file);
    }

    public synchronized void withdraw(Instance instance, KeyFile file) {
        file.removed = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject body;
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"sdk\"");
                send(exchange, 401, "");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String operation = Character.toLowerCase(path.charAt(5)) + path.substring(6);
            JSONObject request = new JSONObject(read(exchange.getRequestBody())).getJSONObject(operation + "Request");
            JSONObject response;
            synchronized (this) {
                response = answer(operation, request);
            }
            if (response == null) {
                send(exchange, 404, "");
                return;
            }
            if (!response.has("status"))
                response.put("status", status(0, ""));
            body = new JSONObject().put(operation + "Response", response);
        } catch (JSONException e) {
            send(exchange, 400, String.valueOf(e.getMessage()));
            return;
        }
        send(exchange, code, body.toString());
    }

    private JSONObject answer(String operation, JSONObject request) throws JSONException {
        switch (operation) {
            case "initiateRegistration": {
                String issued = issuedTokens.remove(request.getString("publicRegistrationId"));
                String token = issued != null ? issued : String.format("%06d", random.nextInt(1000000));
                Instance instance = new Instance(request.getLong("mobileAppId"), request.getString("publicRegistrationId"), token);
                instance.deviceInfo = request;
                instances.put(instance.id, instance);
                return new JSONObject().put("mobileAppInstanceId", instance.id);
            }
            case "register": {
                Instance instance = instances.get(request.getString("mobileAppInstanceId"));
                if (instance == null)
                    return error(UNKNOWN_INSTANCE, "unknown instance");
                if (!instance.token.equals(request.getString("token")))
                    return error(WRONG_TOKEN, "wrong token");
                instance.deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                return new JSONObject().put("deviceId", instance.deviceId);
            }
            case "unregister": {
                Instance instance = instances.remove(request.getString("mobileAppInstanceId"));
                return instance == null ? error(UNKNOWN_INSTANCE, "unknown instance") : new JSONObject();
            }
            case "updateDeviceInfo": {
                Instance instance = registered(request);
                if (instance == null)
                    return error(NOT_REGISTERED, "not registered");
                instance.deviceInfo = request;
                return new JSONObject();
            }
            case "lastOperationResult":
            case "requestAddFile":
            case "requestRemoveFile":
                return registered(request) == null ? error(NOT_REGISTERED, "not registered") : new JSONObject();
            case "synchronize":
                return synchronize(request);
            default:
                return null;
        }
    }

    private Instance registered(JSONObject request) {
        Instance instance = instances.get(request.optString("mobileAppInstanceId"));
        return instance == null || instance.deviceId == null ? null : instance;
    }

    /**
     * One step of a synchronization: the plugin's answer to the last command is taken in, then
     * the next file to deploy or delete goes out as a plugin command, or DONE with the states.
     */
    private JSONObject synchronize(JSONObject request) throws JSONException {
        Instance instance = registered(request);
        if (instance == null)
            return error(NOT_REGISTERED, "not registered");
        if (instance.pendingFile != null && request.has("seData")) {
            JSONObject result = new JSONObject(request.getString("seData"));
            if (result.getJSONObject("status").getInt("code") == 0)
                instance.onDevice.put(instance.pendingFile, result.getString("operation").equals("LC_DEPLOY"));
            instance.pendingFile = null;
        }
        JSONArray files = new JSONArray();
        for (KeyFile file : instance.files) {
            String key = key(file);
            boolean deployed = Boolean.TRUE.equals(instance.onDevice.get(key));
            if (!file.removed && !deployed) {
                instance.pendingFile = key;
                files.put(details(file, "deployInProgress"));
                return new JSONObject().put("operation", "MORE_AVAILABLE").put("operationId", ++instance.operationId)
                        .put("files", files).put("seData", deployCommand(file).toString());
            }
            if (file.removed && deployed) {
                instance.pendingFile = key;
                files.put(details(file, "removeInProgress"));
                JSONObject delete = lc("LC_DELETE").put("fileName", fileName(file));
                return new JSONObject().put("operation", "MORE_AVAILABLE").put("operationId", ++instance.operationId)
                        .put("files", files).put("seData", delete.toString());
            }
        }
        for (KeyFile file : instance.files)
            if (instance.onDevice.containsKey(key(file)))
                files.put(details(file, file.removed ? "removed" : "deployed"));
        return new JSONObject().put("operation", "DONE").put("files", files);
    }

    private static String key(KeyFile file) {
        return file.projectId + "/" + Base64.getEncoder().encodeToString(file.fileId);
    }

    private static JSONObject fileName(KeyFile file) throws JSONException {
        return new JSONObject().put("projectId", file.projectId).put("fileId", Base64.getEncoder().encodeToString(file.fileId));
    }

    private static JSONObject lc(String operation) throws JSONException {
        return new JSONObject().put("operation", operation).put("caller", "LC").put("apiVersion", 2);
    }

    private static JSONObject deployCommand(KeyFile file) throws JSONException {
        Base64.Encoder b64 = Base64.getEncoder();
        return lc("LC_DEPLOY").put("fileName", fileName(file)).put("fileType", 1)
                .put("rfInterfaces", new JSONObject().put("ble", file.ble).put("hce", file.hce))
                .put("dataLength", file.data.length).put("data", b64.encodeToString(file.data))
                .put("keyRO", b64.encodeToString(file.readKey)).put("accessMode", file.accessMode)
                .put("identifier", b64.encodeToString(file.identifier));
    }

    private static JSONObject details(KeyFile file, String state) throws JSONException {
        JSONArray meta = new JSONArray();
        for (Map.Entry<String, String> e : file.systemParams.entrySet()) {
            boolean number = e.getKey().equals("vcp") || e.getKey().startsWith("rfInterface");
            JSONObject value = number ? new JSONObject().put("longValue", Long.parseLong(e.getValue()))
                    : new JSONObject().put("stringValue", e.getValue());
            meta.put(new JSONObject().put("systemParamName", e.getKey()).put("value", value));
        }
        for (Map.Entry<String, String> e : file.customParams.entrySet())
            meta.put(new JSONObject().put("customParamName", e.getKey()).put("value", new JSONObject().put("stringValue", e.getValue())));
        JSONObject info = new JSONObject().put("fileName", fileName(file))
                .put("fileDefinitionIdentifier", new JSONObject().put("projectId", file.projectId).put("fileDefinitionName", file.definitionName))
                .put("fileStateSdk", state).put("metadataVersion", 1);
        return new JSONObject().put("fileInfo", info).put("targetPlugin", "PL1").put("metadata", new JSONObject().put("meta", meta));
    }

    private static JSONObject error(int code, String description) throws JSONException {
        return new JSONObject().put("status", status(code, description));
    }

    private static JSONObject status(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
