/*
 * Reads an integer from a named installed package's manifest metadata through PackageManager. It
 * falls back to a default when the package, its metadata bundle or the key is missing.
 */
package io.esper.devicesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Integer.MIN_VALUE serves as the default, so callers can tell a missing value from a stored
     * 0.
     */
    public static int getMetaDataValue(Context context, String packageName, String metaDataKey) {
        return getMetaDataValue(context, packageName, metaDataKey, Integer.MIN_VALUE);
    }

    public static int getMetaDataValue(Context context, String packageName, String metaDataKey, int defValue) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // containsKey is checked first because getInt returns 0 for an absent key, which
                // would hide the caller's default.
                return metaData.containsKey(metaDataKey) ? metaData.getInt(metaDataKey) : defValue;
            } else {
                Log.e(TAG, "getMetaDataValue: metadata not found");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaDataValue: " + packageName + " not found", e);
            return defValue;
        }
        // Reached only when the package has no metadata bundle.
        return defValue;
    }
}
