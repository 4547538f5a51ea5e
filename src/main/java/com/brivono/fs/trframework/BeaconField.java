/*
 * Enum of named beacon fields, each fixed to a long offset and an int size given in its constant;
 * the constructor stores the pair and the two getters return it unchanged.
 */
package com.brivono.fs.trframework;

@SuppressWarnings("unused")
enum BeaconField {
    IBeaconProperties(0xFFFF005EL, 17),
    LockCalibration(0xFFFF003AL, 7),
    Upi(0xCC, 4),
    TestStamp(0x9C, 9),
    BluetoothMac(0x1300, 6),
    IBeaconMac(0x1306, 6);

    private long offset;

    private int size;

    BeaconField(long offset, int size) {
        this.offset = offset;
        this.size = size;
    }

    public long getOffset() { return this.offset; }

    public int getSize() {
        return this.size;
    }
}
