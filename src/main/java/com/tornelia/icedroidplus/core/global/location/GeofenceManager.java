/*
 * Registers one circular geofence centred on a given fix, with alerts delivered as a broadcast to
 * a receiver class whose name is read from IceCache under "geofenceServiceName". removeGeofence
 * rebuilds a PendingIntent with the same component and request code, so the platform matches it to
 * the one used when adding and drops those geofences. requestEnableLocationService asks Play
 * services whether high-accuracy location settings are met and, when they can be fixed, starts the
 * system resolution dialog from the given activity. No state is kept between calls; adding and
 * removing agree only through the cached class name and request code 0.
 */
package com.tornelia.icedroidplus.core.global.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides ability to create / remove / manage geofences.
 *
 */
public class GeofenceManager
{
	public static final String TAG = "GeofenceManager";
	/**
	 * Extra key under which the ICS URL travels in the geofence broadcast intent.
	 */
	public static final String ICS_KEY = "ICS_URL";
	
	/**
	 * Receives errors raised while enabling the location service.
	 *
	 */
	public interface LocationSettingsCallback
	{
		/**
		 * locationErr is null when the settings cannot be changed on the device; otherwise it is
		 * the exception raised while starting the resolution dialog.
		 */
		void locationEnablingError(Exception locationErr);
	}

	/**
	 * Nothing is registered when initialLocation is null or fine location permission is missing;
	 * the outcome of the registration is only logged, asynchronously.
	 */
	public void createGeofence(final Context context, Location initialLocation, String geofenceRequestId)
	{
		String serviceName = IceCache.get(context, "geofenceServiceName", "");
		
		// An empty name is only logged here; the method goes on and stops later at Class.forName,
		// which cannot load an empty or unknown name.
		if (Utility.isStringNullOrEmpty(serviceName))
		{
			IceLogger.e(TAG, ">>> No Geofence Class Name found <<<");
		} 
		else
		{
			IceLogger.d(TAG, "Geofence Service Name: " + serviceName);
		}
		
		if (initialLocation != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			Geofence.Builder geofenceBuilder = new Geofence.Builder();
			// Fires on leaving the region and after staying inside for the loitering delay;
			// entering alone does not trigger an alert.
			geofenceBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);
			// The loitering delay of 120000 ms is two minutes; below, an expiration of -1 means
			// the geofence never expires, and a responsiveness of 60000 ms allows alerts up to one
			// minute late.
			geofenceBuilder.setLoiteringDelay(120000);
			geofenceBuilder.setExpirationDuration(-1);
			geofenceBuilder.setNotificationResponsiveness(60000);
			// The radius is the fix accuracy in metres, so a fix with 25 m accuracy yields a 25 m
			// circle.
			geofenceBuilder.setCircularRegion(initialLocation.getLatitude(), initialLocation.getLongitude(), initialLocation.getAccuracy());

			IceLogger.d(TAG, "Geofence location: (" + initialLocation.getLatitude() + ", " + initialLocation.getLongitude() + ") radius: " + initialLocation.getAccuracy());

			// The request id names this geofence; adding another with the same id replaces the
			// earlier one.
			geofenceBuilder.setRequestId(geofenceRequestId);

			List<Geofence> geofences = new ArrayList();
			geofences.add(geofenceBuilder.build());

			GeofencingRequest.Builder geoBuilder = new GeofencingRequest.Builder();
			geoBuilder.addGeofences(geofences);
			GeofencingRequest geofencingRequest = geoBuilder.build();

			GeofencingClient gfClient = new GeofencingClient(context);

			//Wrapper to enclose gf attribs
			Intent wrapper;
			try
			{
				wrapper = new Intent(context, Class.forName(serviceName));
			}
			catch (ClassNotFoundException e)
			{
				IceLogger.e(TAG, "Can't find geofence receiver class", e);
				return;
			}

			IceLogger.d(TAG, "Geofence ics url: " + GlobalSettings.getInstance().icsUrl);
			// With FLAG_UPDATE_CURRENT, an existing matching PendingIntent takes these new extras,
			// so the receiver sees the latest ICS URL.
			wrapper.putExtra(GeofenceManager.ICS_KEY, GlobalSettings.getInstance().icsUrl);

			// Request code 0 and this component must match removeGeofence, or its PendingIntent
			// would not refer to this registration.
			PendingIntent geofencePendingIntent = PendingIntent.getBroadcast(context, 0, wrapper, PendingIntent.FLAG_UPDATE_CURRENT);

			//Add the geozone
			(gfClient.addGeofences(geofencingRequest, geofencePendingIntent))
							.addOnSuccessListener(aVoid ->
							{
								IceLogger.d(TAG, "Able to add geofence");
							})
							.addOnFailureListener(e ->
							{
								IceLogger.e(TAG, "Unable to add geofence", e);
							});
		}
		else
		{
			IceLogger.d(TAG, "Failed location permission check.");
		}
	}

	/**
	 * Removes every geofence registered with this broadcast PendingIntent, whatever its request
	 * id; an unknown cached class name aborts with only a log entry.
	 */
	public void removeGeofence(Context context)
	{
		//Wrapper to enclose gf attribs
		Intent wrapper;
		String serviceName = IceCache.get(context, "geofenceServiceName", "");

		try
		{
			wrapper = new Intent(context, Class.forName(serviceName));
		}
		catch (ClassNotFoundException e)
		{
			IceLogger.e(TAG, "Can't find geofence receiver class", e);
			return;
		}
		GeofencingClient gfClient = new GeofencingClient(context);

		// Extras are not compared when PendingIntents are matched, so the ICS URL need not be set
		// again here.
		PendingIntent geofencePendingIntent = PendingIntent.getBroadcast(context, 0, wrapper, PendingIntent.FLAG_UPDATE_CURRENT);
		(gfClient.removeGeofences(geofencePendingIntent))
						.addOnSuccessListener(aVoid ->
						{
							IceLogger.d(TAG, "Able to remove geofence");
						})
						.addOnFailureListener(e ->
						{
							IceLogger.e(TAG, "Unable to remove geofence", e);
						});
	}

	/**
	 * The check runs asynchronously. The result of the resolution dialog arrives in the activity's
	 * onActivityResult under resolvableSettingsCode, and the callback is called only on failure
	 * paths.
	 */
	public void requestEnableLocationService(final Activity activity, final int resolvableSettingsCode, final LocationSettingsCallback callback)
	{
		LocationRequest locRequest = LocationRequest.create();
		locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder locBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locRequest);

		Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(activity).checkLocationSettings(locBuilder.build());
		result.addOnCompleteListener(activity, task ->
		{
			try
			{
				// getResult rethrows a failed check as ApiException; a successful check falls
				// through and does nothing.
				task.getResult(ApiException.class);
			}
			catch (ApiException exception)
			{
				switch (exception.getStatusCode())
				{
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try
						{
							ResolvableApiException resolvable = (ResolvableApiException) exception;
							// The ClassCastException catch covers an exception whose status asks
							// for resolution but which is not a ResolvableApiException.
							resolvable.startResolutionForResult(activity, resolvableSettingsCode);
						}
						catch (IntentSender.SendIntentException | ClassCastException ex)
						{
							callback.locationEnablingError(ex);
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// The settings cannot be fixed on this device, so the callback receives
						// null rather than an exception.
						callback.locationEnablingError(null);
						break;
					// Any other status code is ignored without notifying the callback.
					default:
						break;
				}
			}
		});
	}
}
