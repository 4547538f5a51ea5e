/*
 * Loads the property's name, coordinates and radius from the web service into a shared instance.
 * It then copies them into IceCache and registers a geofence around that point. Every step runs in
 * order inside loadHotelInformation. A failure at any step stops the steps after it, so a failure
 * before the cache writes leaves the previous cached values unchanged.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.location.GeofenceManager;
import com.tornelia.icedroidplus.core.global.location.IceLocationManager;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The property's name and place; the geofence is set on them, and they are kept in IceCache, where
 * the boot receiver reads them to set it again.
 */
public class HotelInformation {
    private static final HotelInformation instance = new HotelInformation();

    public String hotelName;
    public float latitude;
    public float longitude;
    /**
     * Radius is zero when the reply omits it. Latitude and longitude have no such default.
     */
    public float radius;

    public static HotelInformation getInstance() {
        return instance;
    }

    /** Throws when the web service cannot be reached or answers with something else. */
    public void loadHotelInformation(Context context) throws JSONException {
        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getHotelInformation", "{}");
        if (!response.success()) {
            // A failed call throws an unchecked IllegalStateException rather than a JSONException.
            // Callers that catch only the declared exception will not catch it.
            throw new IllegalStateException("Hotel information not loaded: " + response.mResponseCode + " " + response.mError);
        }
        JSONObject object = new JSONObject(response.mResponse);
        // HotelName, Latitude and Longitude are required. A missing one throws a JSONException
        // before anything is cached or fenced.
        hotelName = object.getString("HotelName");
        // Narrowing to float keeps about seven significant digits. A latitude such as 40.7127753
        // therefore keeps roughly five decimal places.
        latitude = (float) object.getDouble("Latitude");
        longitude = (float) object.getDouble("Longitude");
        radius = (float) object.optDouble("Radius", 0);
        // The cache is written before the geofence is created, so the values are stored even if
        // creating the geofence throws.
        IceCache.put(context, "hotelName", hotelName);
        IceCache.put(context, "hotelLat", latitude);
        IceCache.put(context, "hotelLng", longitude);
        IceCache.put(context, "hotelRad", radius);
        new GeofenceManager().createGeofence(context, IceLocationManager.getInstance().createLocation(latitude, longitude, radius), hotelName);
    }
}
