/*
 * Byte and text helpers for the plugin: Base64 without line breaks for JSON byte fields, hex in
 * both directions, big-endian integer decoding, secure random bytes, and JSON parsing. Most
 * helpers report bad input as CommandParseException. fromString reports it as an unchecked
 * IllegalArgumentException instead. Null and empty input are handled case by case, as noted on
 * each method.
 */
package com.telmerex.mobile.sdk.plugin2;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Byte helpers of the plugin: Base64 for the JSON byte fields, hex for config values and alias
 * names, and JSON text parsing.
 */
public final class ByteUtils {
    /**
     * One shared SecureRandom serves every randomBytes call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ByteUtils() {
    }

    public static String encode(byte[] data) throws CommandParseException {
        // Null encodes to an empty string, and decode turns an empty string back into an empty
        // array, so a null field comes back as empty after a round trip.
        if (data == null)
            return "";
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws CommandParseException {
        if (text == null || text.length() == 0)
            return new byte[0];
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new CommandParseException("invalid base64: " + e.getLocalizedMessage());
        }
    }

    public static byte[] hexToBytes(String hex) throws CommandParseException {
        // Odd lengths fail before any parsing. Character.digit accepts both cases, so "0a1F" gives
        // {0x0A, 0x1F}.
        if (hex == null || hex.length() % 2 != 0)
            throw new CommandParseException("invalid hex string");
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                throw new CommandParseException("invalid hex string");
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * Always writes two uppercase digits per byte, so {0x0A} becomes "0A".
     */
    public static String bytesToHex(byte[] data) throws CommandParseException {
        if (data == null)
            throw new CommandParseException("no data");
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data)
            builder.append(String.format("%02X", b));
        return builder.toString();
    }

    /**
     * Hex decoding for names read from the legacy alias table.
     */
    public static byte[] fromString(String hex) {
        try {
            return hexToBytes(hex);
        } catch (CommandParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Returns true for an empty array.
     */
    public static boolean isZero(byte[] data) {
        for (byte b : data)
            if (b != 0)
                return false;
        return true;
    }

    /**
     * Big-endian value of up to four bytes.
     */
    public static int toInt(byte[] data) {
        // Example: {0x01, 0x02} gives 258. With more than four bytes the leading bytes are shifted
        // out and only the last four remain.
        int value = 0;
        for (byte b : data)
            value = (value << 8) | (b & 0xFF);
        return value;
    }

    public static byte[] randomBytes(int length) {
        byte[] result = new byte[length];
        RANDOM.nextBytes(result);
        return result;
    }

    public static JSONObject parseJson(String text) throws CommandParseException {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            throw new CommandParseException("invalid JSON: " + e.getLocalizedMessage());
        }
    }

    public static String toText(JSONObject json) throws CommandParseException {
        if (json == null)
            throw new CommandParseException("no JSON");
        return json.toString();
    }
}
