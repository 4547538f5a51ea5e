/*
 * Holds one decoded tag-length-value record: an int tag and a private copy of the value bytes,
 * with the length taken from that copy.
 */
package com.telmerex.mobile.sdk.connection;

public class TlvRecord {

    private int tag;
    private byte [] value;

    public TlvRecord(int identifier, byte [] value) {
        this.tag = identifier;
        int length = 2 + value.length;
        // The value is copied, so later changes to the caller's array do not reach the record;
        // getValue hands out a clone for the same reason.
        this.value = new byte[value.length];
        // Encoded TLV bytes; built but not stored
        byte [] tag = new byte[length];
        System.arraycopy(value, 0, this.value, 0, value.length);
        tag[0] = (byte)(this.tag & 0x00FF);
        tag[1] = (byte)(this.value.length & 0x00FF);
        System.arraycopy(value, 0, tag, 2, value.length);
    }

    public int getTag() {
        return tag;
    }

    public int getLength() {
        return value.length;
    }

    public byte [] getValue() {
        return value.clone();
    }
}
