/*
 * Decodes hex strings into byte arrays two characters at a time, checking the length and each
 * digit before building a byte.
 */
package com.oblevex.justinmobile.obscured;

/**
 * Hex text to bytes; the reverse of {@link ByteArrays#toHex(byte[])}.
 */
public class HexUtils {

    /**
     * Two hex digits per byte, either case; an odd length or a non-hex digit throws
     * IllegalArgumentException.
     */
    public static byte[] fromHex(final String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex.length());
        }
        // An empty string passes the length check and gives an empty array.
        final byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            final int hi = Character.digit(hex.charAt(2 * i), 16);
            final int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i));
            }
            // The high digit fills the upper four bits: "3F" gives 0x3F = 63, and "ff" gives 255,
            // which is stored as byte -1.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
