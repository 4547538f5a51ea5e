package com.brivono.fs.trframework;

/**
 * Provides static byte-manipulation helpers. Methods cover unsigned integer reads and writes in
 * both big-endian and little-endian order, BCD decoding, string serialization, block padding,
 * bit rotation, flag handling and RTC time extraction.
 *
 * <p>All read methods operate at a caller-supplied byte offset and do not modify the input array.
 * Write methods return the number of bytes written so callers can advance their own offset.</p>
 */
/*package*/
final class ByteUtil {

    /**
     * Returns the byte at the given index in {@code data}.
     *
     * @param data   source byte array
     * @param index  zero-based index of the byte to read
     * @return       the byte value at {@code index}
     */
    public static final byte readByte(byte[] data, int index) {
        // There is no bounds or null check, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return data[index];
    }

    /**
     * Reads an unsigned 8-bit value already stored in a Java byte, masking to the 0–255 range.
     *
     * @param data   source byte array
     * @param index  zero-based index of the byte to read
     * @return       the value as an unsigned int (0–255)
     */
    public static final int readUnsignedByte(byte[] data, int index) {
        // The mask undoes sign extension: byte 0xF0 is -16 in Java and reads here as 240.
        return ((int) data[index] & 0xff);
    }

    /**
     * Reads an unsigned 16-bit value from {@code data} at {@code index} using the given byte order.
     *
     * @param bigEndian 0 for little-endian, non-zero for big-endian
     * @param data      source byte array
     * @param index     zero-based byte offset to start reading
     * @return          the 16-bit value as an unsigned int
     */
    public static final int readUInt16(int bigEndian, byte[] data, int index) {
        // Reads index and index + 1, so both must be in range. Example: bytes 0x34 0x12 give
        // 0x1234 when bigEndian is 0 and 0x3412 otherwise.
        int value = 0;

        if (bigEndian == 0) {
            value |= (((int) data[index + 0] & 0xff) << 0);
            value |= (((int) data[index + 1] & 0xff) << 8);
        } else {
            value |= (((int) data[index + 1] & 0xff) << 0);
            value |= (((int) data[index + 0] & 0xff) << 8);
        }

        return value;
    }

    /**
     * Reads an unsigned 24-bit value from {@code data} at {@code index} using the given byte order.
     * Delegates to {@link #readUInt24(int, byte[])} after copying the three relevant bytes.
     *
     * @param bigEndian 0 for little-endian, non-zero for big-endian
     * @param data      source byte array
     * @param index     zero-based byte offset of the first of the three bytes
     * @return          the 24-bit value as an unsigned int
     */
    public static final int readUInt24At(int bigEndian, byte[] data, int index) {
        // Copying exactly three bytes makes readUInt24's length check pass, so a bad index throws
        // from System.arraycopy instead of returning 0.
        byte[] member = new byte[3];

        copyBytes(data, index, member, 0, 3);

        return readUInt24(bigEndian, member);
    }

    /**
     * Reads an unsigned 24-bit value from a 3-byte array using the given byte order.
     * The result is masked to 24 bits (0x00FFFFFF). Returns 0 if {@code data} is null or
     * not exactly 3 bytes long.
     *
     * @param bigEndian 0 for little-endian, non-zero for big-endian
     * @param data      3-byte array containing the value
     * @return          the 24-bit value as an unsigned int
     */
    public static final int readUInt24(int bigEndian, byte[] data) {
        int value = 0;

        // A null or wrong-length array returns 0, which cannot be told apart from an encoded zero.
        if (data != null && data.length == 3) {
            // Example: bytes 0x01 0x02 0x03 give 0x030201 when bigEndian is 0 and 0x010203
            // otherwise.
            if (bigEndian == 0) {
                value |= (((int) data[0] & 0xff) << 0);
                value |= (((int) data[1] & 0xff) << 8);
                value |= (((int) data[2] & 0xff) << 16);
            } else {
                value |= (((int) data[2] & 0xff) << 0);
                value |= (((int) data[1] & 0xff) << 8);
                value |= (((int) data[0] & 0xff) << 16);
            }
            value &= 0xffffff;
        }

        return value;
    }

    /**
     * Reads an unsigned 32-bit value from {@code data} at {@code index} using the given byte order.
     * The result is masked to 32 bits and returned as a {@code long} to avoid sign extension.
     *
     * @param bigEndian 0 for little-endian, non-zero for big-endian
     * @param data      source byte array
     * @param index     zero-based byte offset to start reading
     * @return          the 32-bit value as an unsigned long
     */
    public static final long readUInt32(int bigEndian, byte[] data, int index) {
        // A long is used because an int would turn negative for values of 0x80000000 and above;
        // bytes FF FF FF FF read as 4294967295.
        long value = 0L;

        if (bigEndian == 0) {
            value |= (((long) data[index + 0] & 0xffL) << 0L);
            value |= (((long) data[index + 1] & 0xffL) << 8L);
            value |= (((long) data[index + 2] & 0xffL) << 16L);
            value |= (((long) data[index + 3] & 0xffL) << 24L);
        } else {
            value |= (((long) data[index + 3] & 0xffL) << 0L);
            value |= (((long) data[index + 2] & 0xffL) << 8L);
            value |= (((long) data[index + 1] & 0xffL) << 16L);
            value |= (((long) data[index + 0] & 0xffL) << 24L);
        }

        return 0xffffffffL & value;
    }

    /**
     * Decodes a single BCD (binary-coded decimal) byte into its decimal integer equivalent.
     * The high nibble represents the tens digit and the low nibble represents the ones digit.
     *
     * @param data   source byte array
     * @param index  zero-based index of the BCD byte
     * @return       the decoded two-digit decimal value
     */
    public static final int readBcdByte(byte[] data, int index) {
        // The byte is promoted to int before masking, so its sign bit does not leak in. Example:
        // 0x95 gives 9 * 10 + 5 = 95.
        int higherDigit = ((data[index] & 0xF0) >> ((2 - 1) * 4)) * 10;
        int lowerDigit = ((data[index] & 0x0F) >> ((0) * 4)) * 1;

        return higherDigit +
                lowerDigit;
    }

    /**
     * Decodes two consecutive BCD bytes into a four-digit decimal integer.
     * The first byte encodes thousands and hundreds; the second encodes tens and ones.
     *
     * @param data   source byte array
     * @param index  zero-based index of the first (most-significant) BCD byte
     * @return       the decoded four-digit decimal value
     */
    public static final int readBcdShort(byte[] data, int index) {
        // The first byte always holds the most significant pair, with no byte-order parameter.
        // Example: bytes 0x20 0x24 give 2000 + 0 + 20 + 4 = 2024.
        int higherDigits =
                (((data[index + 0] & 0xF0) >> ((2 - 1) * 4)) * 1000) +
                        (((data[index + 0] & 0x0F) >> ((0) * 4)) * 100);
        int lowerDigits =
                (((data[index + 1] & 0xF0) >> ((2 - 1) * 4)) * 10) +
                        (((data[index + 1] & 0x0F) >> ((0) * 4)) * 1);

        return higherDigits +
                lowerDigits;
    }

    /**
     * Copies {@code length} bytes from {@code source} starting at {@code sourceIndex} into
     * {@code target} starting at {@code targetIndex}, and returns the number of bytes copied.
     *
     * @param source       source byte array
     * @param sourceIndex  zero-based index in {@code source} to start copying from
     * @param target       destination byte array
     * @param targetIndex  zero-based index in {@code target} to write the first byte
     * @param length       number of bytes to copy
     * @return             the count of bytes copied
     */
    public static final int copyBytes(byte[] source, int sourceIndex, byte[] target, int targetIndex, int length) {
        int valueLength;
        // System.arraycopy throws on a null array or an out-of-range span; the returned length
        // lets callers advance their offset.
        System.arraycopy(source, sourceIndex, target, targetIndex, length);
        valueLength = length;

        return valueLength;
    }

    /**
     * Writes a single byte to {@code data} at {@code index} and returns 1 (the number of bytes written).
     *
     * @param data   destination byte array
     * @param index  zero-based index to write at
     * @param value  byte value to store
     * @return       always 1 (the number of bytes written)
     */
    public static final int writeByte(byte[] data, int index, byte value) {
        data[index + 0] = value;

        return 1;
    }

    /**
     * Writes an unsigned 8-bit value to {@code data} at {@code index} and returns the number of
     * bytes written (always 1).
     *
     * @param data   destination byte array
     * @param index  zero-based byte offset to write at
     * @param value  the integer value to write; must be in the range 0–255
     * @return       always 1 (the number of bytes written)
     * @throws IllegalArgumentException if {@code value} is outside 0–255
     */
    public static final int writeUnsignedByte(byte[] data, int index, int value) throws IllegalArgumentException {
        // Both range checks run before anything is written, so a rejected value leaves data
        // unchanged.
        if (value < 0) {
            throw new IllegalArgumentException(outOfBoundsMessage((long) value, 0L, '<'));
        }

        if (value > 255) {
            throw new IllegalArgumentException(outOfBoundsMessage((long) value, 255L, '>'));
        }

        data[index + 0] = (byte) ((value & 0xff) >> 0);

        return 1;
    }

    /**
     * Writes an unsigned 16-bit value to {@code data} at {@code index} using the given byte order
     * and returns the number of bytes written (always 2).
     *
     * @param bigEndian 0 for little-endian, non-zero for big-endian
     * @param data      destination byte array
     * @param index     zero-based byte offset to write at
     * @param value     the integer value to write; must be in the range 0–65535
     * @return          always 2 (the number of bytes written)
     * @throws IllegalArgumentException if {@code value} is outside 0–65535
     */
    public static final int writeUInt16(int bigEndian, byte[] data, int index, int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException(outOfBoundsMessage((long) value, 0L, '<'));
        }

        if (value > 65535) {
            throw new IllegalArgumentException(outOfBoundsMessage((long) value, 65535L, '>'));
        }

        // Example: 0x1234 writes 0x34 0x12 when bigEndian is 0 and 0x12 0x34 otherwise.
        if (bigEndian == 0) {
            data[index + 0] = (byte) ((value & 0xff) >> 0);
            data[index + 1] = (byte) ((value & 0xff00) >> 8);
        } else {
            data[index + 1] = (byte) ((value & 0xff) >> 0);
            data[index + 0] = (byte) ((value & 0xff00) >> 8);
        }

        return 2;
    }

    /**
     * Writes an unsigned 32-bit value to {@code data} at {@code index} using the given byte order
     * and returns the number of bytes written (always 4).
     *
     * @param bigEndian 0 for little-endian, non-zero for big-endian
     * @param data      destination byte array
     * @param index     zero-based byte offset to write at
     * @param value     the long value to write; must be in the range 0–4294967295
     * @return          always 4 (the number of bytes written)
     * @throws IllegalArgumentException if {@code value} is outside 0–4294967295
     */
    public static final int writeUInt32(int bigEndian, byte[] data, int index, long value) throws IllegalArgumentException {
        // Takes a long so that the full unsigned 32-bit range fits; values outside 0 to 0xFFFFFFFF
        // are rejected before any byte is written.
        if (value < 0) {
            throw new IllegalArgumentException(outOfBoundsMessage(value, 0L, '<'));
        }

        if (value > 4294967295L) {
            throw new IllegalArgumentException(outOfBoundsMessage(value, 4294967295L, '>'));
        }

        // Example: 0x12345678 writes 0x78 0x56 0x34 0x12 when bigEndian is 0.
        if (bigEndian == 0) {
            data[index + 0] = (byte) ((value & 0xff) >> 0);
            data[index + 1] = (byte) ((value & 0xff00L) >> 8L);
            data[index + 2] = (byte) ((value & 0xff0000L) >> 16L);
            data[index + 3] = (byte) ((value & 0xff000000L) >> 24L);
        } else {
            data[index + 3] = (byte) ((value & 0xff) >> 0);
            data[index + 2] = (byte) ((value & 0xff00L) >> 8L);
            data[index + 1] = (byte) ((value & 0xff0000L) >> 16L);
            data[index + 0] = (byte) ((value & 0xff000000L) >> 24L);
        }

        return 4;
    }

    /**
     * Writes the bytes of {@code value} (as produced by {@link StringUtil#latin1Bytes}) into
     * {@code data} at {@code index}, zero-filling any remaining bytes in the field up to
     * {@code length}. The string is truncated if it exceeds {@code length} bytes.
     *
     * @param data   destination byte array
     * @param index  zero-based byte offset to start writing
     * @param value  the string to encode
     * @param length number of bytes reserved for the field
     * @return       {@code length} (the number of bytes written)
     */
    public static final int writeString(byte[] data, int index, String value, int length) {
        // Clearing first leaves zero padding after a shorter string. Example: "AB" in a 4-byte
        // field writes 'A' 'B' 0 0.
        clearBytes(data, index, length);

        byte[] bytes = StringUtil.latin1Bytes(value);
        // If the encoder returns null, the field stays all zeros.
        if (bytes != null) {
            int valueLength = bytes.length;

            System.arraycopy(
                    bytes,
                    0,
                    data,
                    index,
                    valueLength > length ?
                            length :
                            valueLength);
        }

        // Returns the field width, not the string length, so callers advance by the fixed size
        // whatever was written.
        return length;
    }

    /**
     * Zeroes {@code count} bytes in {@code data} starting at {@code index}.
     *
     * @param data   byte array to modify in place
     * @param index  zero-based byte offset to start clearing
     * @param count  number of bytes to zero
     */
    public static final void clearBytes(byte[] data, int index, int count) {
        // A count of zero or less writes nothing.
        for (int i = index; i < index + count; i++) {
            data[i] = 0x00;
        }
    }

    /**
     * Reads {@code length} bytes from {@code data} at {@code index} and decodes them as a
     * string via {@link StringUtil#bytesToAsciiRange}.
     *
     * @param data   source byte array
     * @param index  zero-based byte offset to begin decoding
     * @param length number of bytes to decode
     * @return       the decoded string
     */
    public static final String readString(byte[] data, int index, int length) {
        return StringUtil.bytesToAsciiRange(data, index, length);
    }

    /**
     * Circularly rotates the bits of a byte array by {@code bits} positions, moving bits toward
     * index 0. Whole bytes are moved first ({@code bits/8} positions), then the remaining
     * {@code bits%8} bits are shifted across byte boundaries.
     *
     * @param bytes  source byte array; not modified
     * @param bits   number of bit positions to rotate
     * @return       a new byte array containing the rotated result
     */
    public static final byte[] rotateBitsRight(byte[] bytes, int bits) {
        // Requires a non-empty array, since temp[0] is read, and bits from 0 to 8 × bytes.length.
        // A larger shift gives a negative copy length, and System.arraycopy then throws.
        final byte[] temp = new byte[bytes.length];
        final int bytesOver = bits / 8;

        if (bytesOver > 0) {
            System.arraycopy(
                    bytes,
                    bytesOver,
                    temp,
                    0,
                    bytes.length - bytesOver);
            System.arraycopy(
                    bytes,
                    0,
                    temp,
                    bytes.length - bytesOver,
                    bytesOver);
        } else {
            System.arraycopy(bytes, 0, temp, 0, bytes.length);
        }

        bits %= 8;
        final int compBits = 8 - bits;
        final int len = temp.length;

        // temp[0] is saved because the loop overwrites it, and its high bits must wrap into the
        // last byte.
        byte last = temp[0];
        // Example: {0x12, 0x34} rotated by 4 gives {0x23, 0x41}. When bits is a multiple of 8,
        // compBits is 8 and this pass leaves the bytes unchanged.
        for (int j = 0; j < len - 1; j++) {
            temp[j] = (byte) (((
                    (short) (0xff & (int) temp[j]) << bits |
                    (short) (0xff & (int) temp[j + 1]) >> (compBits)
            )) & 0xff);
        }

        temp[len - 1] = (byte) (((
                (short) (0xff & (int) last) >> compBits |
                (short) (0xff & (int) temp[len - 1]) << bits
        )) & 0xff);

        return temp;
    }

    /**
     * Builds a message describing whether {@code value} is less than or greater than the given {@code limit}.
     *
     * @param value the value that falls out of bounds
     * @param limit the boundary value that was exceeded or undercut
     * @param relation {@code '>'} if the value exceeds the limit, {@code '<'} otherwise
     * @return a human-readable message string
     */
    private static final String outOfBoundsMessage(long value, long limit, char relation) {
        // Example: value 300, limit 255 and '>' give "Data out of bounds, 300 > 255".
        return new StringBuffer()
                .append("Data out of bounds, ")
                .append(String.valueOf(value))
                .append(" ")
                .append(relation)
                .append(" ")
                .append(String.valueOf(limit))
                .toString();
    }

    /**
     * Returns a zero-padded copy of {@code data} whose length is a multiple of {@code block}'s
     * length. Returns null if {@code data} is null.
     *
     * @param data  source byte array to pad; not modified
     * @param block reference block whose length defines the desired block size
     * @return      a new byte array padded to the next block boundary, or null if {@code data} is null
     */
    public static final byte[] padToBlockSize(byte[] data, byte[] block) {
        if (data != null) {
            // Only the length of block matters, not its contents; a zero-length block throws
            // ArithmeticException on the division.
            int bl = block.length;
            // Rounds up to a whole number of blocks: 5 bytes with a 4-byte block give 8, 8 bytes
            // stay 8, and empty data gives an empty array.
            int dl = data.length / bl;
            if (data.length % bl != 0) {
                dl += 1;
            }
            dl *= bl;
            byte[] modulo = new byte[dl];
            clearBytes(modulo, 0, modulo.length);
            copyBytes(data, 0, modulo, 0, data.length);
            return modulo;
        } else {
            return null;
        }
    }

    /**
     * Extracts an epoch-millisecond timestamp from a 4-byte RTC field starting at {@code index}.
     * The field contains a 16-bit tick count (little-endian, sixteenths of a minute) followed by
     * a 16-bit day count, both counted from 2000-01-01 00:00:00 as computed by
     * {@link DateUtil#utcTimeMillis}.
     *
     * @param data  source byte array
     * @param index zero-based byte offset of the RTC field
     * @return      epoch milliseconds representing the decoded RTC time
     */
    public static final long readRtcTime(byte[] data, int index) {
        // Both fields are always read little-endian: ticks at index, the day count at index + 2.
        long ticks = (long) readUInt16(0, data, index);
        long days = (long) readUInt16(0, data, index + 2);

        // One tick is a sixteenth of a minute, or 3750 ms. Example: days 1 and ticks 32 give the
        // base plus 86,400,000 + 120,000 ms. The tick part goes through double and is truncated to
        // whole milliseconds.
        long millis =
                DateUtil.utcTimeMillis(2000,
                        1,
                        1,
                        0,
                        0,
                        0) +

                        (24L *
                                days *
                                60L *
                                60L *
                                1000L) +

                        (long) ((ticks / 16.0) *
                                60D *
                                1000D);
        // Every call formats the time and logs it at debug level.
        String utcTime = DateUtil.formatUtc(millis);
        TrLogger.logDebug(ByteUtil.class,
                "rtcTimeAtIndex",
                new StringBuilder()
                        .append("DayTicks: ")
                        .append(days)
                        .append(", TimeTicks: ")
                        .append(ticks)
                        .append(", Time: ")
                        .append(utcTime)
                        .toString());

        return millis;
    }

    /**
     * Reads a packed long value from {@code source} starting at {@code index} using
     * {@link PackedLongReader}.
     *
     * @param source source byte array
     * @param index  zero-based byte offset of the packed value
     * @return       the decoded long value
     */
    /* package */
    static long readPackedLong(byte[] source, int index) {
        PackedLongReader plr = new PackedLongReader();
        plr.read(source, index);
        return plr.getValue();
    }

    /**
     * Returns {@code values} with the bits set in {@code value} either set or cleared depending
     * on {@code set}.
     *
     * @param values set of bit-flag words
     * @param value  the flag to set or clear
     * @param set    true to set the flag, false to clear it
     * @return       the updated bit-flag word
     */
    public static final int setFlag(int values, int value, boolean set) {
        // A value with several bits sets or clears all of them together. Example: values 0b0101
        // with value 0b0100 give 0b0101 when setting and 0b0001 when clearing.
        int valueOut = values;

        if (set) {
            // turn flag on
            valueOut |= value;
        } else {
            // turn flag off
            valueOut &= ~value;
        }

        return valueOut;
    }

    /**
     * True only when every bit of value is set in values; a value of 0 always returns true.
     */
    public static final boolean hasFlag(int values, int value) {
        return (values & value) == value;
    }

    /**
     * Writes the low 8 bits of an int value; returns 1.
     */
    static int writeByte(byte[] data, int index, int value) {
        return writeByte(data, index, (byte) value);
    }

    /**
     * Folds data onto a copy of block by XOR: byte i of data goes onto byte i mod block length, so
     * the result is as long as block.
     */
    static byte[] xorBytes(byte[] data, byte[] block) {
        final byte[] out = block.clone();
        for (int i = 0; i < data.length; i++) {
            out[i % out.length] ^= data[i];
        }
        return out;
    }
}
