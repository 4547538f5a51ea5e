/*
 * Holds the state of one AUTH request and its response. The constructor creates a random client
 * challenge and a sync code of "0000". buildRequestHeaders sends a plain ID header, the Auth
 * payload encrypted under authKey and initVector, and the API version. parseAuthHeader decrypts
 * the server's Auth header, stores its sync code and echoed challenge, and requires that challenge
 * to equal the one sent. parseBody then decrypts the body into responseBody. authKey is read by
 * every cipher call, so it must be set before either step.
 */
package com.brivono.fs.trframework;

import android.util.Base64;
import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Carries the mutable state for one AUTH exchange, including synchronisation codes, crypto keys,
 * challenges and the parsed response body.
 */
class AuthSession {
    /**
     * Used as the initial vector for the Auth header in both directions, and for the body only
     * when usesEncryption is false.
     */
    private final byte[] initVector;
    private final String hardwareInfo;
    /**
     * Base64 of 16 random bytes. It is sent in the Auth payload and must come back unchanged in
     * the server's Auth header. When usesEncryption is true, its decoded bytes become the body's
     * initial vector.
     */
    String clientChallenge;
    String serverSyncCode;
    String requestSyncCode;
    private String serverChallenge;
    byte[] authKey;
    byte[] authorizationBytes;
    private String authorizationId;
    /**
     * No code in this class assigns these again, so version 2 keeps usesEncryption true and
     * apiVersion is always sent as "7".
     */
    private int encryptionVersion = 2;
    private int apiVersion = 7;
    boolean serverSupportsVersionInfo = false;
    /**
     * Stays null, or parseBody sets it to one of: a parsed JSON value, the decrypted text, a
     * JsonReader over the decrypted stream, or the raw body.
     */
    Object responseBody;

    AuthSession(byte[] initVector, String hardwareInfo) {
        this.initVector = initVector;
        this.hardwareInfo = hardwareInfo;
        this.clientChallenge = generateChallenge();
        this.requestSyncCode = "0000";
    }

    /**
     * 16 random bytes encode to a 24-character Base64 string without line breaks.
     */
    private String generateChallenge() {
        final byte[] rbytes = CryptoUtil.randomBytes(16);
        return Base64.encodeToString(rbytes, Base64.NO_WRAP);
    }

    /**
     * The result goes to the cipher helpers as the compress/decompress flag and the padding
     * choice; AES is applied whether it is true or false.
     */
    final boolean usesEncryption() {
        return this.encryptionVersion >= 2;
    }

    /**
     * When authorizationBytes is set, authorizationId is refreshed from it; otherwise the earlier
     * value, possibly null, is sent.
     */
    private String buildAuthIdHeader() {
        if (authorizationBytes != null)
            authorizationId = Base64.encodeToString(authorizationBytes, Base64.NO_WRAP);

        final HashMap<String, Object> authIdInfo = new HashMap<>();
        authIdInfo.put("AuthorizationID", authorizationId);
        authIdInfo.put("EncryptionVersion", encryptionVersion);

        return JsonUtil.mapToJson(authIdInfo);
    }

    /*
        Builds the authentication information string that is encrypted into the Auth header.
     */
    private String buildAuthPayload() {
        final HashMap<String, Object> authDetail = new HashMap<>();
        authDetail.put("AuthorizationID", authorizationId);
        authDetail.put("SyncCode", requestSyncCode);
        authDetail.put("HardwareInfo", hardwareInfo);
        authDetail.put("ClientChallenge", clientChallenge);

        // Return the built string
        return JsonUtil.mapToJson(authDetail);
    }

    final HashMap<String, String> buildRequestHeaders() {
        // The ID header is built first because it refreshes authorizationId, which the Auth
        // payload then repeats.
        final String authIdDetailValue = buildAuthIdHeader();
        final String authInfo = buildAuthPayload();
        // encryptText Latin-1 encodes the JSON, compresses it when usesEncryption is true,
        // encrypts it with zero-padded AES-CBC and Base64 encodes the result.
        final String authDetailValue = CryptoUtil.encryptText(authKey, initVector, authInfo, usesEncryption());

        final HashMap<String, String> result = new HashMap<>();
        result.put("ID", authIdDetailValue);
        result.put("Auth", authDetailValue);
        result.put("apiVersion", String.valueOf(apiVersion));

        return result;
    }

    /**
     * Returns null on success and a TRError otherwise. Bad Base64, bad JSON or any other exception
     * becomes an undefined framework error.
     */
    final TRError parseAuthHeader(HttpResponse response) {
        try {
            final String authHeaderB64 = response.getHeader("Auth");
            if (authHeaderB64 == null)
                return TRError.missingHeaderField("Auth", response);

            // Decrypt
            final String json = CryptoUtil.decryptBase64Text(authKey, initVector, authHeaderB64, usesEncryption());
            // decryptBase64Text returns null when decryption or decompression fails.
            if (json == null)
                return TRError.serverError(ServerErrorCode.TRServerErrorCodeDecryptFailed, response, null);
            TrLogger.logDebug(getClass(), "parseResponse", "Auth Header JSON: " + json);

            final JSONObject authHeaderJson = new JSONObject(json);

            // These fields are stored before they are validated, so they keep whatever the header
            // held even when an error is returned.
            this.serverSyncCode = JsonUtil.getString(authHeaderJson, "SyncCode");
            this.serverChallenge = JsonUtil.getString(authHeaderJson, "ClientChallenge");
            this.serverSupportsVersionInfo = JsonUtil.getBoolean(authHeaderJson, "ServerSupportsVersionInfo", false);

            // A missing challenge is reported ahead of a missing sync code.
            if (this.serverChallenge == null)
                return TRError.missingHeaderField("Auth.ClientChallenge", response);
            if (this.serverSyncCode == null)
                return TRError.missingHeaderField("Auth.SyncCode", response);

            // A header that echoes anything other than the challenge this session sent is rejected
            // as a server error.
            if (!challengeMatches())
                return TRError.serverError(ServerErrorCode.TRServerErrorCodeClientChallengeMismatch, response, null);
            return null;
        } catch (Exception ex) {
            return new TRError(TRFrameworkError.TRFrameworkErrorUndefined, ex);
        }
    }

    /**
     * quiet selects eager decoding into a value; otherwise responseBody becomes a JsonReader that
     * decodes as it is read. Returns null on success, including when the body is missing or empty.
     */
    final TRError parseBody(HttpResponse response, boolean quiet) {
        try {
            byte[] m16InitVector = this.initVector;
            // With encryption, the body is decrypted with the 16 decoded bytes of the client
            // challenge rather than the session's initial vector.
            if (this.usesEncryption())
                m16InitVector = Base64.decode(clientChallenge, Base64.DEFAULT);
            // Could be null or 0 bytes, so allow that case to happen without errors
            final Object body = response.getBody();

            // Check to see if the response has a body
            if ((body != null) && (body instanceof byte[])) {
                final byte[] rBytes = (byte[]) body;
                // An empty body is not parsed
                if (rBytes.length > 0) {
                    // The body arrives as Base64 text and is decoded before decryption.
                    final byte[] decodedBytes = Base64.decode(rBytes, Base64.DEFAULT);
                    if (quiet) {
                        // Decrypt to a string and parse it as JSON, falling back to the string itself.
                        final byte[] rDecryptedBytes = decodedBytes;
                        // With usesEncryption true, this decrypts without padding and then
                        // decompresses; otherwise it strips zero padding. Each byte becomes one
                        // character, and conversion stops at the first zero byte.
                        final String bodyJson = CryptoUtil.decryptToString(this.authKey, m16InitVector, rDecryptedBytes, this.usesEncryption());
                        responseBody = parseJsonOrString(bodyJson);
                        // If neither JSON parse yields a value, the decrypted text itself is kept.
                        if (responseBody == null)
                            responseBody = bodyJson;

                        TrLogger.logDebug(getClass(), "parseBody", "Body JSON: " + bodyJson);
                    } else {
                        // Compressed bodies are decrypted without padding removal; uncompressed
                        // ones have their zero padding stripped.
                        final byte[] cipherDecryption =
                                CryptoUtil.decryptCbc(this.authKey, m16InitVector, decodedBytes, !this.usesEncryption());
                        final ByteArrayInputStream bais = new ByteArrayInputStream(cipherDecryption);
                        final InputStreamReader isr;
                        if (this.usesEncryption()) {
                            // Only the gzip header is read here. The rest is decompressed as the
                            // reader is consumed, so later errors surface to whoever reads it. The
                            // reader uses the platform default charset.
                            final GZIPInputStream gz = new GZIPInputStream(new BufferedInputStream(bais));
                            isr = new InputStreamReader(gz);
                        } else
                            isr = new InputStreamReader(bais);
                        // Hand out a reader so the body can be parsed as a stream.
                        responseBody = new JsonReader(isr);
                    }
                }
            }

            // Below encryption version 2, fall back to the raw body.
            if (encryptionVersion < 2 && responseBody == null && response.getBody() != null) {
                // Not reached while encryptionVersion stays 2. At a lower version, a body that
                // produced no value is handed out as is.
                responseBody = response.getBody();
            }
        } catch (Exception ex) {
            return new TRError(TRFrameworkError.TRFrameworkErrorUndefined, ex);
        }
        return null;
    }

    /**
     * Parses the string into JSON, falling back to the string conversion of JsonUtil.
     *
     * @param responseBody The source string representing a response body.
     * @return The parsed value.
     */
    private Object parseJsonOrString(String responseBody) {
        Object result = JsonUtil.parseJson(responseBody);
        if (result == null) {
            // Reached only when parseJson gives null.
            result = JsonUtil.stringToJson(responseBody);
        }
        return result;
    }

    /**
     * Determine if the server echoed the challenge that the client sent.
     *
     * @return Whether both challenges are present and equal.
     */
    private boolean challengeMatches() {
        // A null on either side counts as a mismatch.
        if ((clientChallenge == null) || (serverChallenge == null))
            return false;
        return clientChallenge.equals(serverChallenge);
    }
}
