/*
 * Null-tolerant Base64 conversion of binary fields.
 */
package com.brivono.fs.trframework;

import android.util.Base64;

/**
 * Base64 text of binary fields (cookies, logos) as the server sends them.
 */
final class Base64Codec {
    static String encode(final byte[] data) {
        // NO_WRAP keeps the text on a single line.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(final String text) {
        if (text == null) {
            return null;
        }
        try {
            // Malformed text gives null instead of the decoder's IllegalArgumentException, so
            // callers only check for null.
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
