/*
 * Assembles six bytes at a given offset into an unsigned long, which is kept until the next read.
 */
package com.brivono.fs.trframework;

/**
 * Reads a 6-byte little-endian unsigned value (a broker timestamp in epoch milliseconds).
 */
final class PackedLongReader {
    private long value;

    void read(final byte[] data, final int index) {
        long v = 0;
        // Walks from the sixth byte down, so the byte at index ends up least significant: bytes 01
        // 02 00 00 00 00 give 0x0201 = 513. Bytes index through index+5 must exist.
        for (int i = 5; i >= 0; i--) {
            // Masking with 0xFFL keeps a negative byte from sign-extending into the upper bits.
            v = (v << 8) | (data[index + i] & 0xFFL);
        }
        value = v;
    }

    long getValue() {
        return value;
    }
}
