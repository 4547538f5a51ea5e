/*
 * Rebuilds the hotel geofence after a device reboot or an app update. It initialises global
 * settings, reads the cached hotel position, radius and name, and passes them to a new
 * GeofenceManager.
 */
package com.tornelia.icedroidplus.core.utility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tornelia.icedroidplus.core.global.location.GeofenceManager;
import com.tornelia.icedroidplus.core.global.location.IceLocationManager;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

/**
 * This receiver will be triggered on a system reboot or when the app package is replaced
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    public static final String TAG = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            IceLogger.d(TAG, "boot complete, receiver called");
            // Settings are initialised with this context before any cache read or geofence call.
            GlobalSettings.getInstance().init(context);
            //Read in the hotel info from cache and re-create the geofence
            float lat = IceCache.get(context, "hotelLat", -9999.0f);
            float lng = IceCache.get(context, "hotelLng", -9999.0f);
            float radius = IceCache.get(context, "hotelRad", 0f);
            GeofenceManager geofenceManager = new GeofenceManager();
            geofenceManager.createGeofence(context, IceLocationManager.getInstance().createLocation(lat, lng, radius), IceCache.get(context, "hotelName", ""));
        }
    }
}
