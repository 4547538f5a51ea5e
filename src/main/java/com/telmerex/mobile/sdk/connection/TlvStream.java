/*
 * Reads and writes a TLV format in which each record is a one-byte tag, a one-byte length and that
 * many value bytes. load copies the bytes into a buffer. findTlv scans the buffer from the start
 * on every call, so lookups can repeat in any order. The static encoders build records in the same
 * layout.
 */
package com.telmerex.mobile.sdk.connection;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TlvStream {

    private ByteBuffer buffer = null;

    public void load(byte[] data) throws TlvException {
        if(data == null) throw new TlvException("Stream is not valid");
        // load must run before findTlv, and each call replaces the previous buffer.
        buffer = ByteBuffer.allocateDirect(data.length);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(data);
    }

    public TlvRecord findTlv(int id) throws TlvException {

        TlvRecord tlv;
        if(buffer == null) throw new TlvException("TlvStream not initialized.");
        // put left the position at the end, and earlier searches move it, so the scan starts over
        // from byte 0.
        buffer.rewind();

        do {
            tlv = readTlv();
        } while(tlv.getTag() != id);
        return tlv;
    }

    public static byte[] encodeTlv(int identifier, byte[] data) {
        byte[] tlv = new byte[2 + data.length];
        tlv[0] = (byte)(identifier & 0x00FF);
        // Only the low 8 bits of the length are stored, so the length byte can describe at most
        // 255 value bytes.
        tlv[1] = (byte)((data.length) & 0x00FF);
        System.arraycopy(data, 0, tlv, 2, data.length);
        return tlv;
    }

    private TlvRecord readTlv() throws TlvException {

        int identifier;
        int length;
        byte [] value;

        try {
            // Tag and length are read unsigned: bytes 05 02 AA BB give tag 5, length 2 and value
            // {AA, BB}.
            identifier = ((int)buffer.get() & 0x00FF);
            length = ((int)buffer.get() & 0x00FF);
            value = new byte [length];
            // This throws BufferUnderflowException when fewer than length bytes remain, and that
            // exception is rethrown as a TlvException.
            buffer.get(value, 0, length);
        } catch (BufferUnderflowException exception) {
            throw new TlvException(exception);
        }
        return new TlvRecord(identifier, value);
    }

    /**
     * The record is always four bytes with length 2, high byte first. Tag 0x10 with value 0x1234
     * gives {0x10, 0x02, 0x12, 0x34}; bits above 16 are dropped.
     */
    public static byte [] encodeU16(int tag, int value) {
        byte[] response = new byte[4];
        response[0] = (byte)(0x00FF & tag);
        response[1] = (byte)0x02;
        response[2] = (byte)(0x00FF & (value >> 8));
        response[3] = (byte)(0x00FF & (value));
        return response;
    }
}
