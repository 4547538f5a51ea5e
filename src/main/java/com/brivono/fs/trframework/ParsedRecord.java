/*
 * Decodes one binary record into public fields, starting at byte 8 with type, subtype and a flags
 * byte. Sections follow whose presence is chosen by flag bits, and a cursor i walks forward past
 * each one, so sections must be read in the order shown.
 */
package com.brivono.fs.trframework;

final class ParsedRecord {

    public int type;
    public int subtype;

    public int flags;

    public int length;
    public byte[] payload;

    public boolean hasStart;
    public int startOffset;
    public long startTime;
    public int endOffset;
    public long endTime;

    public boolean hasShortData;
    public final byte[] shortData = new byte[2];
    public boolean hasLongData;
    public final byte[] longData = new byte[4];
    public int extra;

    public boolean hasTypedData;
    public char kind;
    public String text;
    public byte[] body;

    /**
     * Fields whose flag is clear keep whatever value they held before this call.
     */
    protected void parse(byte[] data) {

        long centuryStart = DateUtil.localTimeMillis(2000, 1, 1, 0, 0, 0);

        type = ByteUtil.readUnsignedByte(data, 8);

        subtype = ByteUtil.readUnsignedByte(data, 9);

        flags = ByteUtil.readUnsignedByte(data, 10);

        int i = 11;

        // The low three bits give a payload length of 0 to 7; at 0, payload is not assigned.
        int flagLowerNybble = flags & 0x07;
        length = flagLowerNybble;
        if (flagLowerNybble > 0) {
            payload = new byte[flagLowerNybble];
            i += ByteUtil.copyBytes(data, i, payload, 0, payload.length);
        }

        // time offsets are 3-byte counts of quarter hours since 2000-01-01
        hasStart = ByteUtil.hasFlag(flags, 0x08);
        if (hasStart) {
            startOffset = ByteUtil.readUInt24At(1, data, i);
            i += 3;
            // Long arithmetic is needed because a 24-bit offset of up to 16,777,215 times 900,000
            // ms overflows int. Offset 96 gives 96 × 15 min = 24 h, i.e. 2000-01-02 00:00 local
            // time.
            startTime = startOffset * 15L * 60L * 1000L + centuryStart;
        }

        // The end time has no flag and is always read.
        endOffset = ByteUtil.readUInt24At(1, data, i);
        i += 3;
        endTime = centuryStart + endOffset * 15L * 60L * 1000L;

        hasShortData = ByteUtil.hasFlag(flags, 0x10);
        if (hasShortData) {
            i += ByteUtil.copyBytes(data, i, shortData, 0, shortData.length);
        }

        hasLongData = ByteUtil.hasFlag(flags, 0x20);
        if (hasLongData) {
            i += ByteUtil.copyBytes(data, i, longData, 0, longData.length);
            extra = ByteUtil.readUnsignedByte(data, i);
            i++;
        }

        hasTypedData = ByteUtil.hasFlag(flags, 0x40);
        if (hasTypedData) {

            // Only kinds 'A' (an 18-byte string) and 'D' are decoded; other kinds leave text and
            // body as they were.
            kind = (char)ByteUtil.readUnsignedByte(data, i);
            i++;

            switch (kind) {
                case 'A':
                    text = ByteUtil.readString(data, i, 18);
                    break;

                case 'D':
                    // The body takes every byte after the kind byte, up to but not including the
                    // last 4 bytes of data.
                    body = new byte[data.length - i - 4];
                    ByteUtil.copyBytes(data, i, body, 0, body.length);
                    break;
            }
        }
    }
}
