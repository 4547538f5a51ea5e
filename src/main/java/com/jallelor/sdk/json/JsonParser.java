/*
 * Static helpers that read overlay JSON values: floats narrowed from doubles, colours from integer
 * arrays and images from Base64 text.
 */
package com.jallelor.sdk.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the value forms of the server's overlay JSON.
 */
public final class JsonParser {
    private JsonParser() {
    }

    public static float optFloat(JSONObject object, String key, float defaultValue) {
        // A missing or non-numeric key gives the default; the value is narrowed to float.
        return (float) object.optDouble(key, defaultValue);
    }

    public static float getFloat(JSONObject object, String key) throws JSONException {
        // Throws JSONException when the key is missing or not a number.
        return (float) object.getDouble(key);
    }

    /**
     * A colour is [r, g, b] or [r, g, b, a], each 0..255; alpha defaults to opaque.
     */
    public static int getColour(JSONArray rgba) throws JSONException {
        // For example, [255, 0, 0] gives opaque red, 0xFFFF0000, and a fourth entry of 128 makes
        // it half transparent.
        int alpha = rgba.length() > 3 ? rgba.getInt(3) : 255;
        return Color.argb(alpha, rgba.getInt(0), rgba.getInt(1), rgba.getInt(2));
    }

    /**
     * The image is a Base64 PNG or JPEG string; null when the key is absent or the data is no
     * image.
     */
    public static Bitmap getBitmap(JSONObject object, String key) {
        String encoded = object.optString(key, null);
        // An empty string counts as absent.
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        // decodeByteArray gives null for bytes that are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
