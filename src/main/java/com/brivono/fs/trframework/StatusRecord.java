/*
 * Decodes a 6-byte status payload: elapsed from bytes 0–3, index from byte 4 and level from byte
 * 5.
 */
package com.brivono.fs.trframework;

class StatusRecord extends AdvertisementData {

    final static int PayloadLength = 6;

    long elapsed;

    int index;

    int level;

    StatusRecord() {
        super(PayloadLength);
    }

    /**
     * Decoding happens inside the validity check, which accepts every payload; the fields are
     * filled only once isValid runs.
     */
    @Override
    protected boolean isValid() {

        elapsed = ByteUtil.readUInt32(1, data, 0);
        index = ByteUtil.readUnsignedByte(data, 4);
        level = ByteUtil.readUnsignedByte(data, 5);

        return true;
    }
}
