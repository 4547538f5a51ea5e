package com.brivono.fs.trframework;

/**
 * Maps the one-byte record type found in advertisement manufacturer data to a format constant.
 * fromValue scans the constants in order and returns null for any unlisted value, so callers must
 * handle null as well as the 0xFF undefined constant.
 */
enum AdvertisementVendorDataFormat {
    TRBrokerAdvertisementVendorDataFormatSupra(1),
    TRBrokerAdvertisementVendorDataFormatEventCounter(2),
    TRBrokerAdvertisementVendorDataFormatEventData(3),
    TRBrokerAdvertisementVendorDataFormatUndefined(0xFF);

    private int value;
    AdvertisementVendorDataFormat(int value) {
        this.value = value;
    }
    int getValue() { return value; }

    static AdvertisementVendorDataFormat fromValue(int valueIn) {
        AdvertisementVendorDataFormat[] values = values();
        for (AdvertisementVendorDataFormat val : values) {
            if (val.getValue() == valueIn) {
                return val;
            }
        }

        return null;
    }
}
