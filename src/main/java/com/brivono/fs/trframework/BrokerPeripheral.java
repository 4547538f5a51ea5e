/*
 * Interprets a BLE scan result as a broker. parseScanRecord lets the superclass parse first and
 * then reads the friendly name. parseManufacturerData resets every broker field, requires the
 * broker service UUID, and feeds the bytes from the third byte on through AdvertisementParser.
 * Status records fill the serial number, flags and mode, while a name of the form "serial.hexid"
 * supplies the secondary id and a fallback serial. The event counter and event data come from the
 * first matching record in the parsed list.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Description of an BLE Broker
 */
class BrokerPeripheral extends UUPeripheral {
    /**
     * Both ids hold -1 until a status record or the friendly name supplies them, and hasValidIds
     * treats -1 as missing.
     */
    private long serialNumber;
    private long secondaryId;
    /**
     * Status value tested by the hasFlag helpers and returned by getStatusCode; it is -1 when no
     * status record was parsed.
     */
    private int flags;
    private int mode;
    private int mfgVersion;
    private ArrayList<AdvertisementData> advertisementData;
    private byte[] rawPayload;

    /** State Flags */
    private boolean hasFlag(int flag){
        // The bit test is delegated to ByteUtil, and the wrappers below pass the single-bit masks
        // 1, 2, 4 and 128.
        return ByteUtil.hasFlag(this.flags, flag);
    }

    boolean hasFlag1() { return this.hasFlag(1); }
    boolean hasFlag2() { return this.hasFlag(2); }
    boolean hasFlag4() { return this.hasFlag(4); }
    boolean hasFlag128() { return this.hasFlag(128); }

    final long getSerialNumber() { return serialNumber; }
    final long getSecondaryId() { return secondaryId; }
    final int getMode() { return mode; }
    final int getStatusCode() { return flags; }
    final byte[] getRawPayload() { return rawPayload; }
    void setSecondaryId(long value) { this.secondaryId = value; }


    /**
     * Gets the integer value from the event counter data record
     *
     * @return Integer event counter value, or null if there is no such record
     */
    Integer getEventCounter() {
        // Returns the first ChecksumBlock's value. The parser keeps only valid records, so no
        // validity check is needed here.
        if(advertisementData != null) {
            for (AdvertisementData data : advertisementData) {
                if (data instanceof ChecksumBlock) {
                    ChecksumBlock block = (ChecksumBlock)data;
                    return block.value;
                }
            }
        }
        return null;
    }

    /**
     * Gets the byte array of event data from the event data record
     *
     * @return byte array of event data
     */
    byte[] getEventData() {
        // Same search as getEventCounter, returning the buffer of the first PaddedChecksumBlock.
        // It returns null when there is no such record or manufacturer parsing never produced a
        // list.
        if(advertisementData != null) {
            for (AdvertisementData data : advertisementData) {
                if (data instanceof PaddedChecksumBlock) {
                    PaddedChecksumBlock block = (PaddedChecksumBlock) data;
                    return block.buffer;
                }
            }
        }
        return null;
    }



    private boolean hasBrokerServiceUuid() {
        // Matches the advertised service UUID string "A7FE", and parseManufacturerData refuses to
        // parse records without it.
        return this.hasServiceUuid("A7FE") ;
    }

    boolean hasBrokerService() {
        return this.hasBrokerServiceUuid();
    }

    boolean hasValidIds(){
        // Only -1 counts as missing, so a serial or secondary id of 0 still passes.
        return this.serialNumber != -1 && this.secondaryId != -1;
    }


    BrokerPeripheral() { super(); }
    BrokerPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
        super(device, rssi, scanRecord);
    }


    /**
     * The name is read after the superclass parse, so its serial fallback sees whatever serial
     * that parse left.
     */
    @Override protected void parseScanRecord() {
        super.parseScanRecord();
        this.parseFriendlyName();
    }

    @Override protected void parseManufacturerData(byte[] manufacturerData) {
        // Every field is reset first so values from an earlier scan record never survive a failed
        // or partial parse. rawPayload is kept even when the service check fails.
        this.serialNumber = -1;
        this.secondaryId = -1;
        this.flags = -1;
        this.mode = -1;
        this.mfgVersion = -1;
        this.advertisementData = null;
        this.rawPayload = manufacturerData;

        if(!this.hasBrokerServiceUuid()) {
            TrLogger.logDebug(this.getClass(), "parseManufacturingData", this.getAddress() + " - " + getName() + " does not have Broker Service UUID");
            return;
        }

        // Byte 1 holds the manufacturer version and records start at byte 2. With exactly two
        // bytes, the record list comes back empty.
        int offset = 2;
        if(manufacturerData.length >= offset) {
            this.mfgVersion = ByteUtil.readUnsignedByte(manufacturerData, offset - 1);
            this.advertisementData = AdvertisementParser.parseElements(manufacturerData, offset);
            this.parseAdvertisementData();
        } else {
            TrLogger.logDebug(this.getClass(), "parseManufacturingData", this.getAddress() + " - " + getName() + ", MFG Data Length too short!");
        }
    }

    /**
     * Parses the advertisement records and copies the values to the peripheral
     */
    private void parseAdvertisementData() {
        if(this.advertisementData != null) {
            // If several status records appear, the last one wins because the loop does not stop
            // at the first.
            for (AdvertisementData data : this.advertisementData) {
                if (!data.valid) continue;

                if (data instanceof StatusRecord) {
                    StatusRecord sr = (StatusRecord) data;
                    this.serialNumber = sr.elapsed;
                    this.flags = sr.level;
                    this.mode = sr.index;
                }
            }
        }
    }

    /**
     * Parses the bluetooth friendly name which contains the serial number and secondary ID
     */
    private void parseFriendlyName() {
        // Any exception while parsing is logged as a warning and leaves the fields as they were.
        try {
            String name = this.getName();
            if(name != null && name.length() > 0) {
                String[] tokens = name.split("\\.");
                // For example, "12345.0A0B0C0D" gives serial 12345 when no positive serial was
                // set, and the hex token gives secondaryId. Names with no dot, or more than one
                // dot, are ignored.
                if(tokens.length == 2) {
                    if(this.serialNumber <= 0) {
                        this.serialNumber = StringUtil.parseLongOr(tokens[0], 10, 0);
                        TrLogger.logDebug(this.getClass(), "parseFriendlyName", this.getAddress() + " - " + name + ", Serial number was not set, parsed from friendly name, now is: " + this.serialNumber);
                    }

                    byte[] idBytes = StringUtil.hexToBytes(tokens[1]);
                    // Fewer than four decoded bytes leave secondaryId unchanged.
                    if(idBytes != null && idBytes.length >= 4) {
                        this.secondaryId = ByteUtil.readUInt32(1, idBytes, 0);
                    }
                }
            }
        } catch(Exception ex) {
            TrLogger.logWarningError(this.getClass(), "parseFriendlyName", "Error parsing friendly name", ex);
        }
    }

    @Override
    public String toString() {
        try {
            // secondaryId is printed in hex. On a formatting error, the superclass string is
            // returned instead.
            return String.format(Locale.US, "%s, %s, %d, %s, %d, %x", this.getAddress(), this.getName(), this.getRssi(), StringUtil.bytesToHex(this.getScanRecord()), this.serialNumber, this.secondaryId);
        } catch(Exception ex) {
            return super.toString();
        }
    }

}
