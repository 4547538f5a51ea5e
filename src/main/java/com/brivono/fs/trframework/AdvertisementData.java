/*
 * Base class for one typed record inside advertisement manufacturer data. parse reads a one-byte
 * type, then a fixed block of expectedSize bytes, and marks the record valid only when isValid
 * accepts it.
 */
package com.brivono.fs.trframework;

class AdvertisementData {

    int type;
    byte[] data;
    boolean valid;
    int expectedSize;


    AdvertisementData() {
        this(0);
    }

    AdvertisementData(int dataSize) {
        expectedSize = dataSize;
    }

    /**
     * Returns the bytes consumed: one for the type byte when at least one byte remains, plus
     * expectedSize when that many bytes follow. For example, expectedSize 4 with only 3 bytes
     * after the type returns 1, leaving data unset and valid false.
     */
    int parse(byte[] buffer, int offset) {
        this.type = 0;
        this.valid = false;
        int read = 0;
        if(buffer.length - offset >= 1) {
            this.type = ByteUtil.readByte(buffer, offset);
            offset += 1;
            read += 1;
        }
        if(buffer.length - offset >= this.expectedSize) {
            this.data = new byte[this.expectedSize];
            ByteUtil.copyBytes(buffer, offset, this.data, 0, this.expectedSize);
            offset += this.expectedSize;
            read += this.expectedSize;
            this.valid = isValid();
        }
        return read;
    }

    /**
     * A record of this base class never counts as valid, so subclasses override this to accept
     * their data.
     */
    protected boolean isValid() {
        return false;
    }
}
