/*
 * Wraps Android Base64 with DEFAULT flags: joins strings with ':' and encodes their UTF-8 bytes,
 * decodes Base64 text to bytes, or decodes it and renders uppercase hex through ByteArrays.toHex.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Utils
{
    public static String encodeUtf8(final String ... elements)
    {
        return Base64.encodeToString(Strings.join(elements, ":").getBytes (Charset.forName ("UTF8")), Base64.DEFAULT);
    }

    public static byte[] decodeBase64(final String value)
    {
        return Base64.decode(value, Base64.DEFAULT);
    }

    public static String decodeToHex(final String value)
    {
        return ByteArrays.toHex(decodeBase64(value));
    }
}
