// Stand-in for the digital-key backend (account/OAuth API and user endpoint): a small working HTTP server on 127.0.0.1 with in-memory state.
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
        boolean known = accessTokens.remove(token) != null | refreshTokens.remove(token) != null;
        call.send(known ? 200 : 400, known ? new JsonObject() : oauthError("invalid_token"));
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
