/*
 * Builds an outgoing broker command as a growable byte buffer whose first byte is the command
 * code. The write methods append at size, growing the buffer when needed, and toBytes returns
 * exactly the bytes written.
 */
package com.brivono.fs.trframework;

class BrokerCommand {
    int commandId;
    int ackErrorId;
    public int publicCommandId;
    /**
     * Starts at 1024 bytes, and only the first size bytes are meaningful.
     */
    private byte[] data = new byte[1024];
    private int size = 0;
    
    // Constructor for raw data
    BrokerCommand(byte[] data) {
        TrLogger.logDebug(this.getClass(), "ctor", "Creating raw broker command: " + StringUtil.bytesToHex(data));
        this.data = ArrayUtils.copyOf(data);
        if(this.data != null && this.data.length > 0) {
            // data[0] is a signed byte, so a code of 0x80 or higher yields a negative id. An empty
            // copy leaves both ids at 0 and size at 0.
            this.ackErrorId = this.commandId = this.data[0];
            size = this.data.length;
        }
    }
    
    BrokerCommand(BrokerCommandId cmdId) {
        this(cmdId, cmdId);
    }
    
    /**
     * Writes the code as the first byte. errId lets the ack/error id differ from the command id,
     * and only these enum constructors set publicCommandId.
     */
    BrokerCommand(BrokerCommandId cmdId, BrokerCommandId errId) {
        this.publicCommandId = this.commandId = cmdId.code;
        this.ackErrorId = errId.code;
        this.writeByte(this.commandId);
        TrLogger.logDebug(this.getClass(), "ctor", "Creating broker command, commandId: " + cmdId + ", ackErrorId: " + errId);
    }
    
    /**
     * Any failure while copying is logged and turns into an empty array, so callers never get
     * null.
     */
    byte[] toBytes() {
        byte[] ret = null;
        try {
            ret = ArrayUtils.copyRange(data, 0, size);
        } catch (Exception ex) {
            TrLogger.logInfoError(this.getClass(), "data", ex);
        }
        if (ret == null) {
            ret = new byte[0];
        }
        return ret;
    }
    
    void writeByte(int value) {
        this.ensureCapacity(1);
        size += ByteUtil.writeUnsignedByte(data, size, value);
    }
    
    void writeShort(int index, int value) {
        this.ensureCapacity(2);
        size += ByteUtil.writeUInt16(value, data, size, index);
    }
    
    void writeInt(long index, int value) {
        this.ensureCapacity(4);
        size += ByteUtil.writeUInt32(value, data, size, index);
    }
    
    void writeSingleByte(byte value) {
        this.ensureCapacity(1);
        size += ByteUtil.writeByte(data, size, value);
    }
    
    void writeBytes(byte[] value) {
        this.ensureCapacity(value.length);
        size += ByteUtil.copyBytes(value, 0, data, size, value.length);
    }
    
    private void ensureCapacity(int needed) {
        if(size + needed > data.length) {
            // Doubles the buffer, or grows it to the exact need if that is larger. For example,
            // size 1020 needing 8 more on a 1024-byte buffer gives max(2048, 1028) = 2048.
            byte[] dataNew = new byte[Math.max(2 * data.length, size + needed)];
            ByteUtil.copyBytes(data, 0, dataNew, 0, size);
            data = dataNew; 
        }
    }
    
}
