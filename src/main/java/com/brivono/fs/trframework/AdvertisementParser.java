package com.brivono.fs.trframework;

import java.util.ArrayList;

/**
 * Splits manufacturer data, from offset onward, into typed records. Each leading byte is looked up
 * with AdvertisementVendorDataFormat, and the values 1, 2 and 3 create a StatusRecord,
 * ChecksumBlock or PaddedChecksumBlock that parses itself and reports how many bytes it consumed.
 * Unknown values and the 0xFF undefined format skip a single byte. A record always consumes at
 * least its type byte while bytes remain, so every pass advances the offset and the loop ends.
 * Invalid or truncated records are dropped, and after a truncated one the leftover bytes are read
 * again as type bytes.
 */
final class AdvertisementParser {
    static ArrayList<AdvertisementData> parseElements(byte[] mfgData, int offset) {
        ArrayList<AdvertisementData> adData = new ArrayList<>();
        int remaining = mfgData.length - offset;
        while(remaining > 0) {
            AdvertisementVendorDataFormat format = AdvertisementVendorDataFormat.fromValue(ByteUtil.readByte(mfgData, offset));
            AdvertisementData itemData = null;
            if (format != null) {
                switch (format) {
                    case TRBrokerAdvertisementVendorDataFormatSupra:
                        itemData = new StatusRecord();
                        break;
                    case TRBrokerAdvertisementVendorDataFormatEventCounter:
                        itemData = new ChecksumBlock();
                        break;
                    case TRBrokerAdvertisementVendorDataFormatEventData:
                        itemData = new PaddedChecksumBlock();
                        break;
                }
            }

            if(itemData != null) {
                int read = itemData.parse(mfgData, offset);
                offset += read;
                if(itemData.valid) {
                    adData.add(itemData);
                }
            }else {
                offset += 1;
            }
            remaining = mfgData.length - offset;
        }
        return adData;
    }
}
