/*
 * Runs every server request on one background thread, so calls go out one at a time in submission
 * order, and posts each result back through MainThread. Each operation builds a fresh AuthSession
 * from the database and sends it through call. call performs the HTTP exchange, maps transport and
 * status failures, lets the session check the answer's header and body, and stores any new sync
 * code. Results are then written into TRDatabase. init must run before getInstance returns
 * anything but null.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the sync server: authorizes this phone, uploads its activity and downloads its
 * credentials, owners and the cookies of installs and clock updates. Every exchange but the
 * status carries the AuthSession headers, and its answer is checked and decrypted by AuthSession.
 * Requests run one at a time off the main thread; callbacks come on the main thread.
 */
final class TRServer {
    interface TRJsonDelegate {
        void onComplete(TRError error, JSONObject json);
    }

    interface TRRtcUpdateCookieDelegate {
        void onComplete(TRError error, byte[] nonce, long timestampInMilliSeconds);
    }

    /**
     * Replaced on each init; null until the first one.
     */
    private static TRServer instance;

    private final Context context;
    /**
     * A single thread makes requests strictly sequential, so sync steps never overlap other
     * requests.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TRServer(final Context context) {
        this.context = context;
    }

    static void init(final Context context) {
        instance = new TRServer(context);
    }

    static TRServer getInstance() {
        return instance;
    }

    // region Exchanges

    private String url(final String path) {
        // Installer inventory comes from the inventory server when one is set.
        final String inventory = TRDatabase.getInstance().getInventoryDns();
        // Only the Inventory path may use the inventory DNS, and only when that value is
        // non-empty; all other paths use the main DNS.
        final String dns = path.equals("Inventory") && !StringUtil.isEmpty(inventory)
                ? inventory : TRDatabase.getInstance().getDns();
        final String base = dns.contains("://") ? dns : "https://" + dns;
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "/api/" + path;
    }

    private AuthSession newAuthSession() {
        final TRDatabase db = TRDatabase.getInstance();
        // Each request gets a new session, since call leaves the answer and the server's sync code
        // in its fields.
        final AuthSession auth = new AuthSession(db.getAuthorizationId(), DeviceInfo.getDeviceDescription(context));
        auth.authKey = db.getEncryptionKey();
        auth.authorizationBytes = db.getAuthorizationId();
        final String syncCode = db.getSyncToken();
        // When no sync code is stored, the session's own value stays in place.
        if (syncCode != null) {
            auth.requestSyncCode = syncCode;
        }
        return auth;
    }

    /** One HTTP exchange; the body sent is the given text, encrypted when there is a session. */
    private HttpResponse exchange(final String method, final String path, final AuthSession auth, final JSONObject body) {
        final HttpResponse.Request request = new HttpResponse.Request(method, url(path));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // The setting is in seconds. Multiplying as a long and capping at Integer.MAX_VALUE
            // keeps a large value from overflowing the int these setters take.
            final int timeout = (int) Math.min(Integer.MAX_VALUE, TRDatabase.getInstance().getSyncTimeout() * 1000L);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            if (auth != null) {
                for (final Map.Entry<String, String> header : auth.buildRequestHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // With a session, the JSON text is encrypted with its key and authorization bytes;
            // without one, it goes as plain text.
            if (body != null) {
                final String text = auth != null
                        ? CryptoUtil.encryptText(auth.authKey, auth.authorizationBytes, body.toString(), auth.usesEncryption())
                        : body.toString();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(text.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            final int status = connection.getResponseCode();
            // Statuses of 400 and above come from the error stream, which can be null, hence the
            // check below. The whole answer is kept as bytes.
            final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    final byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            // The body is always a byte array here, empty when nothing came back, which is what
            // failure and fetchServerStatus cast it to.
            return new HttpResponse(request, status, connection.getHeaderFields(), bytes.toByteArray(), null);
        } catch (Exception e) {
            TrLogger.logInfoError(getClass(), "exchange", e);
            // A transport failure gets status 0 and no body. failure looks at the exception first,
            // so that body is never read.
            return new HttpResponse(request, 0, null, null, e);
        } finally {
            if (connection != null) {
                // Disconnect runs on success and failure alike.
                connection.disconnect();
            }
        }
    }

    /** The error of a response that failed or was refused, else null. */
    private static TRError failure(final HttpResponse response) {
        // The timeout test must come before the general exception test, or a
        // SocketTimeoutException would count as a network failure.
        if (response.getException() instanceof SocketTimeoutException) {
            return TRError.serverTimeout(response);
        } else if (response.getException() != null) {
            return TRError.networkFailure(response);
        } else if (response.getStatusCode() != 200) {
            final byte[] body = (byte[]) response.getBody();
            final JSONObject json = JsonUtil.parseObject(new String(body, StandardCharsets.UTF_8));
            return TRError.appError(json, response, json != null ? JsonUtil.toStringMap(json) : null);
        }
        return null;
    }

    /** Sends an authenticated request; its decrypted answer is in auth.responseBody. */
    private TRError call(final String path, final AuthSession auth, final JSONObject body, final boolean quiet) {
        // Each step runs only when the one before returned no error: transport and status, then
        // the auth header, then the body.
        final HttpResponse response = exchange("POST", path, auth, body);
        TRError error = failure(response);
        if (error == null) {
            error = auth.parseAuthHeader(response);
        }
        if (error == null) {
            error = auth.parseBody(response, quiet);
        }
        // The server's sync code is saved only after the answer has passed every check so far.
        if (error == null && auth.serverSyncCode != null) {
            TRDatabase.getInstance().setSyncToken(auth.serverSyncCode);
        }
        // Quiet callers read responseBody as a JSONObject, so anything else becomes an error. With
        // quiet false, as for Credentials, the caller checks the body type itself.
        if (error == null && quiet && !(auth.responseBody instanceof JSONObject)) {
            error = TRError.unexpectedResponse("Body is not a JSON object", response, null);
        }
        return error;
    }

    private static void deliver(final TRFramework.TRErrorDelegate callback, final TRError error) {
        // The callback is invoked on the main thread through safeInvoke.
        MainThread.post(() -> TRFramework.TRErrorDelegate.safeInvoke(callback, error));
    }

    // endregion

    // region Authorization

    /** Authorizes this phone with the stored authorization id and key, unless it holds its kpin. */
    void authorizeIfNeeded(final TRFramework.TRErrorDelegate callback) {
        executor.execute(() -> deliver(callback, authorize()));
    }

    private TRError authorize() {
        final TRDatabase db = TRDatabase.getInstance();
        // A stored kpin token means the phone is already authorized, so no request is made and the
        // result is success.
        if (db.hasKpinToken()) {
            return null;
        }
        final AuthSession auth = newAuthSession();
        final TRError error = call("Authorize", auth, new JSONObject(), true);
        if (error != null) {
            return error;
        }
        final JSONObject json = (JSONObject) auth.responseBody;
        final byte[] kpin = JsonUtil.getBytes(json, "KpinToken");
        final Long serial = JsonUtil.getLong(json, "SerialNumber");
        if (kpin == null || serial == null) {
            return TRError.undefinedWithMessage("Authorization answer without KpinToken or SerialNumber");
        }
        // The kpin token is stored last, so a failure before it leaves hasKpinToken false and the
        // next call authorizes again.
        db.setSerialNumber(serial);
        db.setKpinToken(kpin);
        return null;
    }

    // endregion

    // region Sync

    void sync(final TRSyncRequest request, final TRFramework.TRErrorDelegate callback) {
        executor.execute(() -> {
            // Steps run in order, and the first error skips the rest: authorize, upload, then
            // credentials, owners and inventory. That error, or null, goes to the callback.
            TRError error = authorize();
            if (error == null && request.shouldUploadTracking()) {
                error = uploadActivity();
            }
            if (error == null && request.shouldDownloadCookies()) {
                error = downloadCredentials();
                if (error == null) {
                    error = downloadOwners();
                }
                // Inventory comes after owners because it loops over the stored owner ids.
                if (error == null && TRDatabase.getInstance().isInventoryDnsEnabled()) {
                    error = downloadInventory();
                }
            }
            deliver(callback, error);
        });
    }

    private TRError uploadActivity() {
        final TRDatabase db = TRDatabase.getInstance();
        // At most 500 events go per call; any more wait for the next sync.
        final ArrayList<TRTracking> trackings = db.getTrackingEvents(500);
        final JSONArray events = new JSONArray();
        for (final TRTracking tracking : trackings) {
            events.put(tracking.toJsonObject(true));
        }
        final JSONObject body = new JSONObject();
        JsonUtil.put(body, "SerialNumber", db.getSerialNumber());
        JsonUtil.put(body, "Tracking", events);
        final TRError error = call("Activity", newAuthSession(), body, true);
        if (error == null) {
            // Only the uploaded events are deleted, and only on success, so a failed upload keeps
            // them for a retry.
            db.deleteTrackings(trackings);
        }
        return error;
    }

    private TRError downloadCredentials() {
        final AuthSession auth = newAuthSession();
        final TRError error = call("Credentials", auth, new JSONObject(), false);
        if (error == null) {
            // This call passes quiet false, and the answer is accepted only as a JsonReader handed
            // to importCookies.
            if (!(auth.responseBody instanceof JsonReader)) {
                return TRError.undefinedWithMessage("Credentials answer has no body");
            }
            TRDatabase.getInstance().importCookies((JsonReader) auth.responseBody);
        }
        return error;
    }

    private TRError downloadOwners() {
        final AuthSession auth = newAuthSession();
        final TRError error = call("Owners", auth, new JSONObject(), true);
        if (error == null) {
            final TRDatabase db = TRDatabase.getInstance();
            // Both owner tables are emptied before the new list goes in, so the stored owners
            // match the server's list. Each owner's images are inserted after the owner.
            db.clearTable("tr_owner_photo");
            db.clearTable("tr_owner_data");
            final JSONArray owners = JsonUtil.getJsonArray((JSONObject) auth.responseBody, "Owners");
            for (final OwnerData owner : JsonUtil.getList(OwnerData.class, owners)) {
                db.insertRecord(OwnerData.class, owner);
                if (owner.images != null) {
                    for (final OwnerImage image : owner.images) {
                        db.insertRecord(OwnerImage.class, image);
                    }
                }
            }
        }
        return error;
    }

    /** An installer's inventory: the device names and firmware sets of each owner. */
    private TRError downloadInventory() {
        final TRDatabase db = TRDatabase.getInstance();
        // One request per stored owner, each with its own session. The first error stops the loop
        // and keeps the owners already updated. With no owners, nothing is sent and null is
        // returned.
        for (final Long ownerId : db.getOwnerIds()) {
            final JSONObject body = new JSONObject();
            JsonUtil.put(body, "OwnerID", ownerId);
            final AuthSession auth = newAuthSession();
            final TRError error = call("Inventory", auth, body, true);
            if (error != null) {
                return error;
            }
            final JSONObject json = (JSONObject) auth.responseBody;
            // The owner's device names are deleted before the insert, so a repeated download does
            // not add duplicates.
            db.deleteDeviceNamesByOwner(ownerId);
            db.insertRecords(DeviceRecord.class, JsonUtil.getList(DeviceRecord.class, JsonUtil.getJsonArray(json, "DeviceNames")));
            db.replaceFirmwareSets(JsonUtil.getList(FirmwareSetRecord.class, JsonUtil.getJsonArray(json, "FirmwareSets")), ownerId);
        }
        return null;
    }

    /** The server's status; needs no authorization. */
    void fetchServerStatus(final TRJsonDelegate callback) {
        executor.execute(() -> {
            // A plain GET with no session, so no auth headers are sent and the body is read as
            // UTF-8 JSON without decryption.
            final HttpResponse response = exchange("GET", "Status", null, null);
            TRError error = failure(response);
            JSONObject json = null;
            if (error == null) {
                json = JsonUtil.parseObject(new String((byte[]) response.getBody(), StandardCharsets.UTF_8));
                if (json == null) {
                    error = TRError.unexpectedResponse("Status is not a JSON object", response, null);
                }
            }
            // Final copies let the main-thread lambda capture the outcome.
            final TRError result = error;
            final JSONObject status = json;
            MainThread.post(() -> callback.onComplete(result, status));
        });
    }

    // endregion

    // region Installer and clock

    /** Moves the programmed broker into the phone's inventory on the server. */
    void requestBrokerTransfer(final TRBrokerConfig config, final TRFramework.TRErrorDelegate callback) {
        executor.execute(() -> {
            final JSONObject body = new JSONObject();
            JsonUtil.put(body, "SerialNumber", config.getSerialNumber());
            JsonUtil.put(body, "SystemCode", config.getSystemCode());
            deliver(callback, call("BrokerTransfer", newAuthSession(), body, true));
        });
    }

    /** Downloads the remote programming cookies of the owner's devices into the database. */
    void downloadRemoteProgrammingCookie(final long ownerId, final TRFramework.TRErrorDelegate callback) {
        executor.execute(() -> {
            final JSONObject body = new JSONObject();
            JsonUtil.put(body, "OwnerID", ownerId);
            final AuthSession auth = newAuthSession();
            final TRError error = call("RemoteProgrammingCookie", auth, body, true);
            if (error == null) {
                final JSONArray cookies = JsonUtil.getJsonArray((JSONObject) auth.responseBody, "Cookies");
                for (final RemoteProgrammingCookie cookie : JsonUtil.getList(RemoteProgrammingCookie.class, cookies)) {
                    // replaceRecord lets a cookie with an existing key overwrite the stored one.
                    TRDatabase.getInstance().replaceRecord(RemoteProgrammingCookie.class, cookie);
                }
            }
            deliver(callback, error);
        });
    }

    /** Downloads the phone's cookies again (after an install). */
    void downloadCookies(final TRFramework.TRErrorDelegate callback) {
        // Only the credentials step of sync runs, without authorize first.
        executor.execute(() -> deliver(callback, downloadCredentials()));
    }

    /** Asks the server for a clock update cookie of the broker. */
    void downloadRtcUpdateCookie(final byte[] key, final String serialNumber, final TRRtcUpdateCookieDelegate callback) {
        executor.execute(() -> {
            final JSONObject body = new JSONObject();
            JsonUtil.put(body, "SerialNumber", serialNumber);
            final AuthSession auth = newAuthSession();
            TRError error = call("RtcUpdateCookie", auth, body, true);
            byte[] nonce = null;
            long timestamp = 0;
            if (error == null) {
                final JSONObject json = (JSONObject) auth.responseBody;
                nonce = JsonUtil.getBytes(json, "Nonce");
                // A missing Timestamp defaults to 0, but a missing Nonce is an error. On any
                // error, the callback gets a null nonce and timestamp 0.
                timestamp = JsonUtil.safeGetLong(json, "Timestamp", 0L);
                if (nonce == null) {
                    error = TRError.undefinedWithMessage("RTC update answer without Nonce");
                }
            }
            final TRError result = error;
            final byte[] cookie = nonce;
            final long time = timestamp;
            MainThread.post(() -> callback.onComplete(result, cookie, time));
        });
    }

    // endregion
}
