// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

public interface ReaderConnectionListener {
    void onReaderConnectionOpened(Reader reader, OpeningType openingType);

    void onReaderConnectionClosed(Reader reader, OpeningResult openingResult);

    void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus);
}
