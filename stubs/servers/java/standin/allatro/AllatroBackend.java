// Stand-in for the digital-key backend (account/OAuth, base API with keys, digital-key service, tickets, guest messages, payment tokens, log upload URLs): a small working HTTP server on 127.0.0.1 with in-memory state.
package standin.allatro;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.norrilin.NorrilinCloudServer;

/**
 * The backend the SDK talks to. Clients are registered and users added by the caller; the account
 * API issues authorisation codes (GET /oauth/authorize redirects to the client's redirect URL
 * with one), exchanges them for tokens, refreshes and revokes tokens; every other endpoint needs a
 * live access token (else 401).
 */
public class AllatroBackend implements AutoCloseable {

    /** One route's work: answers the exchange; {@code user} is the token's user id (null on open routes). */
    protected interface Route {
        void handle(Call call) throws IOException;
    }

    /** A request being answered. */
    protected static final class Call {
        public final HttpExchange exchange;
        public final Matcher path;
        public final Map<String, String> query;
        public final byte[] body;
        public String user;

        Call(HttpExchange exchange, Matcher path, Map<String, String> query, byte[] body) {
            this.exchange = exchange;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void send(int status, JsonElement json) throws IOException {
            byte[] out = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream o = exchange.getResponseBody()) {
                    o.write(out);
                }
            }
            exchange.close();
        }
    }

    private static final class Client {
        final String secret;
        final String redirect;

        Client(String secret, String redirect) {
            this.secret = secret;
            this.redirect = redirect;
        }
    }

    private static final class Grant {
        final String user;
        final String client;
        final long expiresAt;

        Grant(String user, String client, long expiresAt) {
            this.user = user;
            this.client = client;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Entry {
        final String method;
        final Pattern path;
        final boolean open;
        final Route route;

        Entry(String method, Pattern path, boolean open, Route route) {
            this.method = method;
            this.path = path;
            this.open = open;
            this.route = route;
        }
    }

    protected final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Entry> routes = new ArrayList<>();
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private volatile long tokenLifetimeSeconds = 3600;
    /** Requests answered, as "METHOD path", in order. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());

    public AllatroBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        openRoute("GET", "/oauth/authorize", this::authorize);
        openRoute("POST", "/oauth/token", this::token);
        openRoute("POST", "/oauth/revoke", this::revoke);
        route("GET", "/v1/me", call -> call.send(200, document(user(call.user))));
        addBaseApi();
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- state set up by the caller

    public void registerClient(String clientId, String clientSecret, String redirectUrl) {
        clients.put(clientId, new Client(clientSecret, redirectUrl));
    }

    /** Adds a user and returns its id. */
    public String addUser(String firstName, String lastName, String email) {
        String id = UUID.randomUUID().toString();
        JsonObject attributes = new JsonObject();
        attributes.addProperty("first_name", firstName);
        attributes.addProperty("last_name", lastName);
        attributes.addProperty("email", email);
        users.put(id, resource("user", id, attributes));
        return id;
    }

    /** Lifetime of the access tokens issued from now on (0 or less: issued already expired). */
    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** The user an access token belongs to, or null when the token is unknown, expired or revoked. */
    public String userOfToken(String accessToken) {
        Grant grant = accessTokens.get(accessToken);
        return grant == null || grant.expiresAt < System.currentTimeMillis() ? null : grant.user;
    }

    // ---- routing

    protected void route(String method, String pathRegex, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathRegex), false, route));
    }

    protected void openRoute(String method, String pathRegex, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathRegex), true, route));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] body = read(exchange.getRequestBody());
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            for (Entry entry : routes) {
                Matcher m = entry.path.matcher(path);
                if (!entry.method.equals(exchange.getRequestMethod()) || !m.matches()) continue;
                Call call = new Call(exchange, m, query, body);
                if (!entry.open) {
                    String auth = call.header("Authorization");
                    call.user = auth != null && auth.startsWith("Bearer ") ? userOfToken(auth.substring(7)) : null;
                    if (call.user == null) {
                        // The 401 carries no WWW-Authenticate header, and only the exact prefix
                        // "Bearer " is accepted; OAuth 2.0 bearer-token use requires that header,
                        // and HTTP treats scheme names case-insensitively.
                        call.send(401, errors("401", "Unauthorized"));
                        return;
                    }
                }
                entry.route.handle(call);
                return;
            }
            new Call(exchange, null, query, body).send(404, errors("404", "No route " + path));
        } catch (RuntimeException e) {
            new Call(exchange, null, null, null).send(500, errors("500", String.valueOf(e)));
        }
    }

    // ---- account API

    private void authorize(Call call) throws IOException {
        Client client = clients.get(call.query.get("client_id"));
        String redirect = call.query.get("redirect_uri");
        String user = call.query.get("user");
        if (client == null || !client.redirect.equals(redirect) || !"code".equals(call.query.get("response_type"))) {
            call.send(400, errors("400", "Bad authorisation request"));
            return;
        }
        String location;
        if (user == null || !users.containsKey(user)) {
            location = redirect + "?error=access_denied";
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, new Grant(user, call.query.get("client_id"), System.currentTimeMillis() + 600_000));
            location = redirect + "?code=" + code;
        }
        // The redirect carries only the code or the error; a state parameter sent by the client is
        // not passed back, whereas OAuth 2.0 returns it unchanged with the code.
        call.exchange.getResponseHeaders().set("Location", location);
        call.exchange.sendResponseHeaders(302, -1);
        call.exchange.close();
    }

    private void token(Call call) throws IOException {
        String clientId = call.query.get("client_id");
        Client client = clients.get(clientId);
        if (client == null || !client.secret.equals(call.query.get("client_secret"))) {
            call.send(401, oauthError("invalid_client"));
            return;
        }
        Grant grant;
        if ("authorization_code".equals(call.query.get("grant_type"))) {
            grant = codes.remove(String.valueOf(call.query.get("code")));
            if (grant != null && !client.redirect.equals(call.query.get("redirect_uri"))) grant = null;
        } else if ("refresh_token".equals(call.query.get("grant_type"))) {
            grant = refreshTokens.remove(String.valueOf(call.query.get("refresh_token")));
        } else {
            call.send(400, oauthError("unsupported_grant_type"));
            return;
        }
        if (grant == null || !grant.client.equals(clientId) || grant.expiresAt < System.currentTimeMillis()) {
            call.send(400, oauthError("invalid_grant"));
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long lifetime = tokenLifetimeSeconds;
        accessTokens.put(access, new Grant(grant.user, clientId, System.currentTimeMillis() + lifetime * 1000));
        refreshTokens.put(refresh, new Grant(grant.user, clientId, Long.MAX_VALUE));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", access);
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", lifetime);
        json.addProperty("refresh_token", refresh);
        call.send(200, json);
    }

    private void revoke(Call call) throws IOException {
        String token = String.valueOf(call.query.get("token"));
        // No client credentials are checked, and an unknown token gets 400 invalid_token; OAuth
        // 2.0 token revocation authenticates the client and answers 200 for an invalid token.
        boolean known = accessTokens.remove(token) != null | refreshTokens.remove(token) != null;
        call.send(known ? 200 : 400, known ? new JsonObject() : oauthError("invalid_token"));
    }

    // ---- base API: app installs, reservations, import, check-in/out, ID match, tasks, folio;
    // ---- tickets, guest messages (cacao), payment tokens (mycheck), log upload URLs (mix)

    private final Map<String, JsonObject> affiliates = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> locations = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> reservations = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> appInstalls = new ConcurrentHashMap<>();
    private final Map<String, String> tasks = new ConcurrentHashMap<>();
    private final Map<String, Boolean> taskResults = new ConcurrentHashMap<>();
    private final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final Map<String, byte[]> documentFaces = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> keys = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    /** Where the dormakaba registration token of an app install comes from (the lock vendor's backend); null: a fresh random one. */
    public volatile java.util.function.Function<String, String> dormakabaTokenIssuer;
    /** Tickets submitted to the ticket API, in order. */
    public final List<JsonObject> tickets = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Logs uploaded to the log upload URLs, by log name. */
    public final Map<String, String> logs = new ConcurrentHashMap<>();

    /** Adds a hotel; its config holds flags such as cc_on_file or id_verification_required. */
    public String addAffiliate(String name, String city, String country, JsonObject config) {
        JsonObject a = new JsonObject();
        a.addProperty("name", name);
        a.addProperty("city", city);
        a.addProperty("country", country);
        a.add("config", config == null ? new JsonObject() : config);
        String id = UUID.randomUUID().toString();
        affiliates.put(id, resource("affiliate", id, a));
        return id;
    }

    /** Adds a room of a hotel with its lock type (e.g. "salto_lock"). */
    public String addLocation(String affiliateId, String name, String lockType) {
        JsonObject a = new JsonObject();
        a.addProperty("name", name);
        a.addProperty("lock_type", lockType);
        String id = UUID.randomUUID().toString();
        JsonObject location = resource("location", id, a);
        location.add("relationships", relations("affiliate", "affiliate", affiliateId));
        locations.put(id, location);
        return id;
    }

    /** The key material the room's lock vendor issues for the room's keys (without it the backend makes its own). */
    public void setKeyMaterial(String locationId, String material) {
        keyMaterials.put(locationId, material);
    }

    /** Revokes a key, as the hotel's staff would. */
    public void revokeKey(String keyId) {
        keys.get(keyId).getAsJsonObject("attributes").addProperty("status", "revoked");
    }

    /** A lock vendor's endpoint service behind the digital-key service's registrations and new keys. */
    public interface VendorKeys {
        String invitationCode(String appInstallId);

        void keyCreated(String appInstallId, String keyId);
    }

    /** Set to route endpoint registrations and new keys through a vendor's service (null: codes made here). */
    public volatile VendorKeys vendorKeys;
    private final Map<String, String> keyMaterials = new ConcurrentHashMap<>();

    /** Adds a reservation in the given state ("reserved", "checked_in"…) that no user has imported yet. */
    public String addReservation(String affiliateId, String locationId, String confirmationId, String firstName,
                                 String lastName, String phone, String checkIn, String checkOut, String state) {
        JsonObject a = new JsonObject();
        a.addProperty("external_id", "EXT-" + confirmationId);
        a.addProperty("confirmation_id", confirmationId);
        a.addProperty("checkin_date", checkIn);
        a.addProperty("checkout_date", checkOut);
        a.addProperty("state", state);
        a.addProperty("first_name", firstName);
        a.addProperty("last_name", lastName);
        a.add("meta_fields", new JsonObject());
        a.addProperty("is_id_verified", false);
        String id = UUID.randomUUID().toString();
        JsonObject r = resource("reservation", id, a);
        JsonObject rel = relations("affiliate", "affiliate", affiliateId);
        if (locationId != null) {
            JsonObject loc = new JsonObject();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(ref("location", locationId));
            loc.add("data", list);
            rel.add("locations", loc);
        }
        r.add("relationships", rel);
        r.addProperty("phone", phone);
        reservations.put(id, r);
        return id;
    }

    /** Puts a reservation on a user's account, as an import would. */
    public void giveReservation(String reservationId, String userId) {
        reservations.get(reservationId).addProperty("owner", userId);
    }

    public JsonObject reservation(String reservationId) {
        return reservations.get(reservationId);
    }

    public JsonObject appInstall(String appInstallId) {
        return appInstalls.get(appInstallId);
    }

    /** The code last sent to the phone by the phone verification. */
    public String verificationCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** Registers a captured ID document and the last name read from it. */
    public void addDocument(String documentId, String lastName) {
        documents.put(documentId, lastName);
    }

    /** Registers the face (an image) on a reservation's captured ID document. */
    public void addDocumentFace(String reservationId, byte[] face) {
        documentFaces.put(reservationId, face);
    }

    /** The folio (bill) of a reservation: {"billItems": [...], "currentBalance": {...}}. */
    public void setFolio(String reservationId, JsonObject folio) {
        reservations.get(reservationId).add("folio", folio);
    }

    /** Adds a message (cacao's form: id, thread_id, message, created, message_type…) for a reservation. */
    public void addMessage(String reservationId, JsonObject message) {
        message.addProperty("reservation_id", reservationId);
        messages.computeIfAbsent(reservationId.replace("-", ""), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(message);
    }

    public List<JsonObject> messages(String reservationId) {
        return messages.getOrDefault(reservationId.replace("-", ""), List.of());
    }

    private void addBaseApi() {
        String installs = "/v1/users/([^/]+)/app_installs";
        route("POST", installs, call -> {
            if (!call.user.equals(call.path.group(1))) { call.send(403, errors("403", "Other user")); return; }
            String id = UUID.randomUUID().toString();
            JsonObject install = resource("app_install", id, call.json().getAsJsonObject("data").getAsJsonObject("attributes"));
            install.addProperty("user", call.user);
            appInstalls.put(id, install);
            call.send(201, document(install));
        });
        route("PATCH", installs + "/([^/]+)", call -> {
            JsonObject install = ownInstall(call);
            if (install == null) { call.send(404, errors("404", "No app install")); return; }
            for (Map.Entry<String, JsonElement> e : call.json().getAsJsonObject("data").getAsJsonObject("attributes").entrySet()) {
                install.getAsJsonObject("attributes").add(e.getKey(), e.getValue());
            }
            call.send(200, document(install));
        });
        route("GET", installs + "/([^/]+)", call -> {
            JsonObject install = ownInstall(call);
            call.send(install == null ? 404 : 200, install == null ? errors("404", "No app install") : document(install));
        });
        route("DELETE", installs + "/([^/]+)", call -> {
            JsonObject install = ownInstall(call);
            if (install != null) appInstalls.remove(call.path.group(2));
            call.send(install == null ? 404 : 204, null);
        });
        route("GET", "/v1/reservations/active", call -> {
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject r : reservations.values()) {
                String state = attr(r, "state");
                if (call.user.equals(str(r, "owner")) && !List.of("checked_out", "archived", "canceled").contains(state)) own.add(r);
            }
            call.send(200, withIncluded(own, call.query.get("include")));
        });
        route("GET", "/v1/reservations/([^/]+)", call -> {
            JsonObject r = ownReservation(call);
            if (r == null) { call.send(404, errors("404", "No reservation")); return; }
            JsonObject doc = withIncluded(List.of(r), call.query.get("include"));
            doc.add("data", doc.getAsJsonArray("data").get(0));
            call.send(200, doc);
        });
        openRoute("GET", "/v1/reservations/([^/]+)/folio", call -> {
            JsonObject r = reservations.get(call.path.group(1));
            if (r == null || !r.has("folio")) { call.send(404, errors("404", "No folio")); return; }
            JsonObject bills = new JsonObject();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(r.get("folio"));
            bills.add("bills", list);
            call.send(200, bills);
        });
        route("POST", "/v1/reservations/import", call -> {
            JsonObject a = call.json().getAsJsonObject("data").getAsJsonObject("attributes");
            JsonObject found = null;
            for (JsonObject r : reservations.values()) {
                if (str(a, "import_code").equals(attr(r, "confirmation_id"))) found = r;
            }
            if (found == null) { call.send(404, errors("404", "No reservation")); return; }
            if (!attr(found, "last_name").equalsIgnoreCase(str(a, "last_name"))) { call.send(400, errors("400", "Last name")); return; }
            found.addProperty("owner", call.user);
            JsonObject doc = withIncluded(List.of(found), call.query.get("include"));
            doc.add("data", doc.getAsJsonArray("data").get(0));
            call.send(200, doc);
        });
        route("POST", "/reservations/v1/verify-phone", call -> {
            String phone = str(call.json(), "phone");
            if (phone.isEmpty()) { call.send(400, errors("400", "No phone")); return; }
            phoneCodes.put(phone, String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000)));
            call.send(200, new JsonObject());
        });
        route("POST", "/reservations/v1/import-by-phone", call -> {
            JsonObject body = call.json();
            String phone = str(body, "phone");
            if (!str(body, "code").equals(phoneCodes.get(phone))) { call.send(400, errors("400", "Wrong code")); return; }
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonObject r : reservations.values()) {
                if (phone.equals(str(r, "phone")) && attr(r, "last_name").equalsIgnoreCase(str(body, "last_name"))) {
                    r.addProperty("owner", call.user);
                    list.add(reservationData(r));
                }
            }
            call.send(200, list);
        });
        route("PUT", "/v1/reservations/([^/]+)/async_check_in(_with_cc)?", call -> {
            JsonObject r = ownReservation(call);
            if (r == null) { call.send(404, errors("404", "No reservation")); return; }
            JsonObject body = call.json();
            JsonObject config = affiliates.get(affiliateOf(r)).getAsJsonObject("attributes").getAsJsonObject("config");
            boolean idNeeded = config.has("id_verification_required") && config.get("id_verification_required").getAsBoolean();
            boolean hasId = body.has("id_verify_document_attachment") && !body.get("id_verify_document_attachment").isJsonNull();
            boolean withCard = call.path.group(2) != null;
            boolean cardOk = !withCard || !str(body, "cc_token").isEmpty();
            boolean ok = List.of("reserved", "pre_checked_in").contains(attr(r, "state")) && (!idNeeded || hasId) && cardOk;
            if (ok) {
                r.getAsJsonObject("attributes").addProperty("state", "checked_in");
                if (withCard) r.getAsJsonObject("attributes").getAsJsonObject("meta_fields").addProperty("cc_on_file", true);
            }
            call.send(200, task("check_in", ok));
        });
        route("PUT", "/v1/reservations/([^/]+)/async_check_out", call -> {
            JsonObject r = ownReservation(call);
            if (r == null) { call.send(404, errors("404", "No reservation")); return; }
            boolean ok = "checked_in".equals(attr(r, "state"));
            if (ok) r.getAsJsonObject("attributes").addProperty("state", "checked_out");
            call.send(200, task("check_out", ok));
        });
        route("PUT", "/v1/reservations/([^/]+)/norrilin_face_match", call -> {
            JsonObject r = ownReservation(call);
            if (r == null) { call.send(404, errors("404", "No reservation")); return; }
            String disposition = String.valueOf(call.header("Content-Disposition"));
            boolean ok = disposition.contains("filename=") && NorrilinCloudServer.sameFace(documentFaces.get(call.path.group(1)), call.body);
            if (ok) r.getAsJsonObject("attributes").addProperty("is_id_verified", true);
            call.send(200, match(ok));
        });
        route("PUT", "/v1/reservations/([^/]+)/norrilin_name_match", call -> {
            JsonObject r = ownReservation(call);
            if (r == null) { call.send(404, errors("404", "No reservation")); return; }
            String documentLastName = documents.get(str(call.json(), "document_id"));
            boolean ok = documentLastName != null && documentLastName.equalsIgnoreCase(attr(r, "last_name"));
            if (ok) r.getAsJsonObject("attributes").addProperty("is_id_verified", true);
            call.send(200, match(ok));
        });
        route("GET", "/v1/tasks/([^/]+)", call -> {
            String status = tasks.get(call.path.group(1));
            if (status == null) { call.send(404, errors("404", "No task")); return; }
            JsonObject a = new JsonObject();
            a.addProperty("status", status);
            a.addProperty("ready", true);
            a.addProperty("successful", "SUCCESS".equals(status));
            a.addProperty("failed", !"SUCCESS".equals(status));
            if (taskResults.containsKey(call.path.group(1))) a.addProperty("result", taskResults.get(call.path.group(1)));
            call.send(200, document(resource("task", call.path.group(1), a)));
        });
        route("POST", "/ticket/service_request", call -> {
            JsonObject ticket = call.json();
            boolean known = false;
            for (String id : reservations.keySet()) known |= id.replace("-", "").equals(str(ticket, "reservation_id"));
            if (!known) { call.send(404, errors("404", "No reservation")); return; }
            ticket.addProperty("id", UUID.randomUUID().toString());
            ticket.addProperty("status", "new");
            tickets.add(ticket);
            call.send(201, ticket);
        });
        // ---- keys of a reservation and the digital-key service (vendor endpoint registration)
        route("POST", "/v1/reservations/([^/]+)/keys", call -> {
            JsonObject r = ownReservation(call);
            if (r == null) { call.send(404, errors("404", "No reservation")); return; }
            JsonObject a = call.json().getAsJsonObject("data").getAsJsonObject("attributes");
            JsonObject install = appInstalls.get(str(a, "app_install_id"));
            if (install == null || !call.user.equals(str(install, "user")) || !"checked_in".equals(attr(r, "state"))) {
                call.send(422, errors("422", "No key for this reservation or app install"));
                return;
            }
            String id = UUID.randomUUID().toString();
            JsonObject k = new JsonObject();
            k.addProperty("status", "pending");
            k.addProperty("app_install_id", str(a, "app_install_id"));
            k.addProperty("key_retrieval_url", url() + "/v1/keys/" + id + "/material");
            JsonObject key = resource("key", id, k);
            key.addProperty("reservation", call.path.group(1));
            keys.put(id, key);
            if (vendorKeys != null) vendorKeys.keyCreated(str(a, "app_install_id"), id);
            call.send(201, document(key));
        });
        route("PUT", "/v1/reservations/([^/]+)/keys/([^/]+)/activate", call -> {
            JsonObject key = keys.get(call.path.group(2));
            if (ownReservation(call) == null || key == null || !call.path.group(1).equals(str(key, "reservation"))) {
                call.send(404, errors("404", "No key"));
                return;
            }
            key.getAsJsonObject("attributes").addProperty("status", "active");
            call.send(200, document(key));
        });
        route("GET", "/v1/reservations/([^/]+)/keys", call -> {
            if (ownReservation(call) == null) { call.send(404, errors("404", "No reservation")); return; }
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonObject key : keys.values()) {
                if (call.path.group(1).equals(str(key, "reservation"))
                        && str(key.getAsJsonObject("attributes"), "app_install_id").equals(String.valueOf(call.query.get("app_install_id")))) {
                    list.add(key);
                }
            }
            JsonObject doc = new JsonObject();
            doc.add("data", list);
            call.send(200, doc);
        });
        openRoute("GET", "/v1/keys/([^/]+)/material", call -> {
            JsonObject key = keys.get(call.path.group(1));
            if (key == null) { call.send(404, errors("404", "No key")); return; }
            JsonObject r = reservations.get(str(key, "reservation"));
            String location = str(r.getAsJsonObject("relationships").getAsJsonObject("locations").getAsJsonArray("data").get(0).getAsJsonObject(), "id");
            JsonObject material = new JsonObject();
            material.addProperty("key_material", keyMaterials.containsKey(location) ? keyMaterials.get(location) : java.util.Base64.getEncoder().encodeToString(
                    (call.path.group(1) + ":" + location + ":" + attr(locations.get(location), "lock_type")).getBytes(StandardCharsets.UTF_8)));
            call.send(200, material);
        });
        route("POST", "/dks/api/v1/registration/([^/]+)/(assaabloy|dormakaba)", call -> {
            JsonObject install = appInstalls.get(call.path.group(1));
            if (install == null || !call.user.equals(str(install, "user"))) { call.send(404, errors("404", "No app install")); return; }
            JsonObject endpoint = new JsonObject();
            boolean assaAbloy = "assaabloy".equals(call.path.group(2));
            String code = assaAbloy ? (vendorKeys != null ? vendorKeys.invitationCode(call.path.group(1)) : null)
                    : (dormakabaTokenIssuer != null ? dormakabaTokenIssuer.apply(call.path.group(1)) : null);
            endpoint.addProperty(assaAbloy ? "assa_abloy_invitation_code" : "dormakaba_token",
                    code != null ? code : UUID.randomUUID().toString().replace("-", ""));
            install.add(call.path.group(2) + "_endpoint", endpoint);
            call.send(200, endpoint);
        });
        String messagesPath = "/cacao/v1/reservations/([^/]+)/messages";
        route("GET", messagesPath, call -> {
            if (ownReservationNoDashes(call) == null) { call.send(404, errors("404", "No reservation")); return; }
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonObject m : messages(call.path.group(1))) list.add(m);
            JsonObject doc = new JsonObject();
            doc.add("data", list);
            call.send(200, doc);
        });
        route("PUT", messagesPath + "/([^/]+)/(read|dismiss)", call -> {
            if (ownReservationNoDashes(call) == null) { call.send(404, errors("404", "No reservation")); return; }
            for (JsonObject m : messages(call.path.group(1))) {
                if (call.path.group(2).equals(str(m, "id"))) {
                    String flag = call.path.group(3) + "_flag";
                    m.add(flag, call.json().get(flag));
                    call.send(200, m);
                    return;
                }
            }
            call.send(404, errors("404", "No message"));
        });
        route("POST", "/mycheck/v1/refresh_token", call -> {
            String affiliate = str(call.json(), "affiliate_id");
            boolean guest = false;
            for (JsonObject r : reservations.values()) guest |= call.user.equals(str(r, "owner")) && affiliate.equals(affiliateOf(r));
            if (!guest) { call.send(403, errors("403", "Not a guest of this hotel")); return; }
            JsonObject token = new JsonObject();
            token.addProperty("refresh_token", UUID.randomUUID().toString());
            token.addProperty("publishable_key", "pk_" + affiliate.replace("-", ""));
            call.send(200, token);
        });
        route("POST", "/mix/v1/log_urls", call -> {
            JsonObject url = new JsonObject();
            url.addProperty("url", url() + "/mix/uploads/" + UUID.randomUUID() + "/" + str(call.json(), "log_name"));
            call.send(201, url);
        });
        openRoute("PUT", "/mix/uploads/[^/]+/([^/]+)", call -> {
            logs.merge(call.path.group(1), new String(call.body, StandardCharsets.UTF_8), String::concat);
            call.send(200, null);
        });
    }

    private JsonObject ownInstall(Call call) {
        JsonObject install = appInstalls.get(call.path.group(2));
        return install != null && call.user.equals(call.path.group(1)) && call.user.equals(str(install, "user")) ? install : null;
    }

    private JsonObject ownReservation(Call call) {
        JsonObject r = reservations.get(call.path.group(1));
        return r != null && call.user.equals(str(r, "owner")) ? r : null;
    }

    private JsonObject ownReservationNoDashes(Call call) {
        for (Map.Entry<String, JsonObject> e : reservations.entrySet()) {
            if (e.getKey().replace("-", "").equals(call.path.group(1)) && call.user.equals(str(e.getValue(), "owner"))) return e.getValue();
        }
        return null;
    }

    /** An ID match: the task itself succeeds, its result tells whether the ID matched. */
    private JsonObject match(boolean matched) {
        JsonObject task = task("id_match", true);
        taskResults.put(task.getAsJsonObject("data").get("id").getAsString(), matched);
        return task;
    }

    private JsonObject task(String name, boolean succeeds) {
        String id = UUID.randomUUID().toString();
        tasks.put(id, succeeds ? "SUCCESS" : "FAILURE");
        JsonObject a = new JsonObject();
        a.addProperty("name", name);
        a.addProperty("status", "STARTED");
        return document(resource("task", id, a));
    }

    /** The JSON:API form of a reservation: its attributes, relations and meta (folio URL, what the guest can do). */
    private JsonObject reservationData(JsonObject r) {
        JsonObject data = resource("reservation", str(r, "id"), r.getAsJsonObject("attributes"));
        data.add("relationships", r.get("relationships"));
        JsonObject meta = new JsonObject();
        String state = attr(r, "state");
        meta.addProperty("can_check_in", List.of("reserved", "pre_checked_in").contains(state));
        meta.addProperty("can_check_out", "checked_in".equals(state));
        if (r.has("folio")) meta.addProperty("folio_details_url", url() + "/v1/reservations/" + str(r, "id") + "/folio");
        data.add("meta", meta);
        return data;
    }

    private JsonObject withIncluded(List<JsonObject> list, String include) {
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        Map<String, JsonObject> included = new LinkedHashMap<>();
        String what = include == null ? "" : include;
        for (JsonObject r : list) {
            data.add(reservationData(r));
            if (what.contains("affiliate")) included.put(affiliateOf(r), affiliates.get(affiliateOf(r)));
            if (what.contains("locations") && r.getAsJsonObject("relationships").has("locations")) {
                for (JsonElement l : r.getAsJsonObject("relationships").getAsJsonObject("locations").getAsJsonArray("data")) {
                    String id = str(l.getAsJsonObject(), "id");
                    included.put(id, locations.get(id));
                }
            }
        }
        JsonObject doc = new JsonObject();
        doc.add("data", data);
        com.google.gson.JsonArray inc = new com.google.gson.JsonArray();
        included.values().forEach(inc::add);
        doc.add("included", inc);
        return doc;
    }

    private String affiliateOf(JsonObject r) {
        return str(r.getAsJsonObject("relationships").getAsJsonObject("affiliate").getAsJsonObject("data"), "id");
    }

    private static JsonObject ref(String type, String id) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("id", id);
        return e;
    }

    private static JsonObject relations(String name, String type, String id) {
        JsonObject rel = new JsonObject();
        JsonObject one = new JsonObject();
        one.add("data", ref(type, id));
        rel.add(name, one);
        return rel;
    }

    private static String attr(JsonObject resource, String name) {
        return str(resource.getAsJsonObject("attributes"), name);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- JSON:API helpers

    protected JsonObject user(String id) {
        return users.get(id);
    }

    protected static JsonObject resource(String type, String id, JsonObject attributes) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("id", id);
        r.add("attributes", attributes);
        return r;
    }

    protected static JsonObject document(JsonElement data) {
        JsonObject d = new JsonObject();
        d.add("data", data);
        return d;
    }

    protected static JsonObject errors(String status, String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("detail", detail);
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        a.add(e);
        JsonObject d = new JsonObject();
        d.add("errors", a);
        return d;
    }

    private static JsonObject oauthError(String error) {
        JsonObject e = new JsonObject();
        e.addProperty("error", error);
        return e;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
