package com.brivono.fs.trframework;

/**
 * Same as ChecksumBlock but with a 12-byte packet; the 10 bytes
 * following the value are copied into {@link #buffer}.
 */
class PaddedChecksumBlock extends ChecksumBlock {
    PaddedChecksumBlock() {
        super(12);
    }
    final byte[] buffer = new byte[10];

    /**
     * Byte 0 holds the value, and bytes 2 to 11 fill the 10-byte buffer; byte 1 is not read.
     */
    @Override protected boolean isValid() {
        value = ByteUtil.readUInt16(1, data, 0);
        ByteUtil.copyBytes(data, 2, buffer, 0, buffer.length);
        return true;
    }
}
