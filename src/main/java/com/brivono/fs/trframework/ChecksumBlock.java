package com.brivono.fs.trframework;

/**
 * Advertisement data block whose first byte is parsed into {@link #value}.
 *
 */
class ChecksumBlock extends AdvertisementData {
    /**
     * The buffer size is passed on to AdvertisementData so that subclasses can parse longer
     * packets.
     */
    ChecksumBlock(int bufferSize) {
        super(bufferSize);
    }
    ChecksumBlock() {
        // The default packet is 2 bytes long.
        super(2);
    }
    int value;

    /**
     * Parsing takes place inside the validity check, so value is only set once isValid has been
     * called; it always reports success.
     */
    @Override protected boolean isValid() {
        value = ByteUtil.readUInt16(1, data, 0);
        return true;
    }
}
