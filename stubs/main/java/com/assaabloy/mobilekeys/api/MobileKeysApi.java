// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/** Entry point: initialised once with the app's configuration, then gives the endpoint and the reader controller. */
public class MobileKeysApi {

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        if (readerConnectionController != null) {
            readerConnectionController.stopScanning();
        }
        String serverUrl = apiConfiguration.getServerUrl();
        if (serverUrl == null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                serverUrl = info.metaData == null ? null : info.metaData.getString(ApiConfiguration.SERVER_URL_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                serverUrl = null;
            }
        }
        mobileKeys = new MobileKeys(context, apiConfiguration, serverUrl);
        readerConnectionController = new ReaderConnectionController(context, mobileKeys, scanConfiguration);
    }

    public synchronized boolean isInitialized() {
        return mobileKeys != null;
    }

    public synchronized MobileKeys getMobileKeys() {
        if (mobileKeys == null) {
            throw new IllegalStateException("MobileKeysApi is not initialized");
        }
        return mobileKeys;
    }

    public synchronized ReaderConnectionController getReaderConnectionController() {
        if (readerConnectionController == null) {
            throw new IllegalStateException("MobileKeysApi is not initialized");
        }
        return readerConnectionController;
    }
}
