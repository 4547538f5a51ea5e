/*
 * Null-tolerant byte array copies.
 */
package com.brivono.fs.trframework;

import java.util.Arrays;

/**
 * Copies of byte arrays; null in, null out.
 */
final class ArrayUtils {
    static byte[] copyOf(final byte[] data) {
        return data == null ? null : Arrays.copyOf(data, data.length);
    }

    static byte[] copyRange(final byte[] data, final int offset, final int length) {
        // copyOfRange pads with zeros past the end, so 4 bytes with offset 2 and length 4 give two
        // data bytes, then two zeros.
        return data == null ? null : Arrays.copyOfRange(data, offset, offset + length);
    }
}
