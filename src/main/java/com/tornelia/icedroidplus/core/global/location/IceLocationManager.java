/*
 * Obtains a single location fix by listening to both the GPS and network providers and handing the
 * first update to a caller-supplied listener. If no update arrives within 10 seconds, it hands
 * over the newer of the providers' last known fixes instead, or null. The system manager, the
 * current listener, the timer and the provider flags are shared fields on a lazily created
 * singleton, so a new getLocation call replaces the listener and cancels the previous timeout.
 * Helpers build validated Location objects, report whether any provider is on, and compute
 * haversine distance rounded to whole kilometres or miles.
 */
package com.tornelia.icedroidplus.core.global.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Timer;
import java.util.TimerTask;

public class IceLocationManager
{
	public static final String TAG = "IceLocationManager";
	/**
	 * Mean Earth radii used as the haversine multiplier; the one chosen sets the unit of the
	 * result.
	 */
	public static final double AVG_EARTH_RAD_KM = 6371;
	public static final double AVG_EARTH_RAD_MI = 3958.76;
	private static IceLocationManager instance;
	private LocationManager locationManager;
	private OnLocationRetrievedListener locationRetrievedListener;
	private Timer getLocationTimer;
	/**
	 * Written by getLocation and isLocationEnabledInDevice and read later by the timeout task, so
	 * a later call changes what a pending task sees.
	 */
	boolean gpsEnabled = false;
	boolean networkEnabled = false;

	public static IceLocationManager getInstance()
	{
		if (instance == null)
		{
			instance = new IceLocationManager();
		}
		return instance;
	}

	/**
	 * Returns null when validCoordinate rejects the input, e.g. latitude 91 or accuracy 0; the
	 * result carries the provider name "flp".
	 */
	public Location createLocation(double latitude, double longitude, float accuracy)
	{
		Location retVal = null;
		if (validCoordinate(latitude, longitude, accuracy))
		{
			retVal = new Location("flp");
			retVal.setLatitude(latitude);
			retVal.setLongitude(longitude);
			retVal.setAccuracy(accuracy);
		}
		return retVal;
	}

	/**
	 * Returns false after calling the listener with null at once when no provider is usable.
	 * Otherwise it requests updates, schedules the timeout and returns true, and the listener is
	 * later called from a provider update or from the timeout.
	 */
	public boolean getLocation(Context context, OnLocationRetrievedListener locListener)
	{
		// Replaces any listener from an earlier call, so results from that earlier request also go
		// to this listener.
		locationRetrievedListener = locListener;
		if (locationManager == null)
		{
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		}
		try
		{
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				// A provider counts as usable only when its permission is granted and it is
				// enabled; if the query throws, the flag keeps its previous value.
				gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} 
			else
			{
				gpsEnabled = false;
			}
		}
		catch (Exception e)
		{
			IceLogger.d(TAG, "GPS is disabled for this device.");
		}
		try
		{
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} 
			else
			{
				networkEnabled = false;
			}

		}
		catch (Exception e)
		{
			IceLogger.d(TAG, "Network is disabled for this device.");
		}
		if (!gpsEnabled && !networkEnabled)
		{
			// There is no location provider. Call the callback right away.
			if (locListener != null)
			{
				locListener.locationRetrieved(null);
			}
			return false;
		}
		else
		{
			if (getLocationTimer != null)
			{
				// Stops an earlier request's timeout from firing after this new one; a cancelled
				// Timer cannot be reused, which is why a new Timer is made below.
				getLocationTimer.cancel();
			}
			if (gpsEnabled)
			{
				// A minimum time and distance of 0 ask for updates as soon as possible; the first
				// update then ends the whole request.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0,
						0,
						gpsLocationListener);
			}
			if (networkEnabled)
			{
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						0,
						0,
						networkLocationListener);
			}
			TimerTask locationError = new TimerTask()
			{
				public void run()
				{
					Location gpsLocation = null;
					Location networkLocation = null;
					// Listeners are removed first so that no late update follows the timeout
					// result.
					locationManager.removeUpdates(gpsLocationListener);
					locationManager.removeUpdates(networkLocationListener);
					if (locationRetrievedListener == null)
					{
						return;
					}
					try
					{
						if (gpsEnabled)
						{
							gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
						if (networkEnabled)
						{
							networkLocation = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}
					}
					catch (SecurityException sex)
					{
						IceLogger.e(TAG, "Error getting location", sex);
					}
					// The later timestamp wins: a GPS fix at time 1000 against a network fix at
					// 900 returns GPS; equal times return the network fix.
					if (gpsLocation != null && networkLocation != null)
					{
						// Prefer the more recent fix.
						if (gpsLocation.getTime() > networkLocation.getTime())
							locationRetrievedListener.locationRetrieved(gpsLocation);
						else
							locationRetrievedListener.locationRetrieved(networkLocation);
						return;
					}

					if (gpsLocation != null)
					{
						locationRetrievedListener.locationRetrieved(gpsLocation);
						return;
					}
					if (networkLocation != null)
					{
						locationRetrievedListener.locationRetrieved(networkLocation);
						return;
					}
					// A non-null listener is always called exactly once on this path, with null when no
					// cached fix exists.
					locationRetrievedListener.locationRetrieved(null);
				}
			};
			getLocationTimer = new Timer();
			// Fires after 10000 ms on the Timer's own background thread, so the listener may be
			// called off the main thread.
			getLocationTimer.schedule(locationError, 10000);
			return true;
		}
	}

	private LocationListener gpsLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			// The first update from either provider cancels the timeout and stops both providers.
			getLocationTimer.cancel();
			if (locationRetrievedListener != null)
				locationRetrievedListener.locationRetrieved(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(networkLocationListener);
		}

		public void onProviderDisabled(String provider)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};
	private LocationListener networkLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			getLocationTimer.cancel();
			if (locationRetrievedListener != null)
				locationRetrievedListener.locationRetrieved(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(gpsLocationListener);
		}

		public void onProviderDisabled(String provider)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	/**
	 * Haversine distance: a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlng/2), and c = 2·atan2(√a,
	 * √(1−a)) is the central angle in radians, which is then multiplied by the Earth radius. For
	 * example, points one degree of latitude apart give c ≈ 0.017453, and 6371 × 0.017453 ≈ 111.2
	 * returns 111 km, or 69 mi with the miles radius. The context is used only to read the unit
	 * setting.
	 */
	public int calculateDistance(Context context, double lat1, double lng1, double lat2, double lng2)
	{
		int result;
		double diffLat = Math.toRadians(lat1 - lat2);
		double diffLng = Math.toRadians(lng1 - lng2);

		double a = Math.sin(diffLat / 2) * Math.sin(diffLat / 2)
				+
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
						Math.sin(diffLng / 2) * Math.sin(diffLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double conversionFactor;
		// Kilometers when the distance unit setting is true, otherwise miles.
		conversionFactor = IceCache.get(context, "distanceUnit", true) ? AVG_EARTH_RAD_KM : AVG_EARTH_RAD_MI;
		double roundedDistance = conversionFactor * c;
		// Rounds to the nearest whole unit, so any distance under half a unit returns 0.
		result = (int)Math.round(roundedDistance);

		return result;
	}


	public interface OnLocationRetrievedListener
	{
		/**
		 * location is null when no provider is usable, or when no cached fix exists at the
		 * timeout.
		 */
		void locationRetrieved(Location location);
	}

	/**
	 * Unlike getLocation, this ignores permissions and only reports whether either provider is
	 * switched on; it also overwrites the shared flags read by a pending timeout task.
	 */
	public boolean isLocationEnabledInDevice(Context context)
	{
		if (locationManager == null)
		{
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		}
		try
		{
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			IceLogger.d(TAG, "GPS is disabled for this device.");
		}
		try
		{
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e)
		{
			IceLogger.d(TAG, "Network is disabled for this device.");
		}
		return gpsEnabled || networkEnabled;
	}

	/**
	 * Latitude must lie in [-90, 90] and longitude in [-180, 180], both inclusive, and accuracy
	 * must be strictly above 0; NaN fails every comparison and is rejected.
	 */
	public boolean validCoordinate(double latitude, double longitude, float accuracy)
	{
		boolean retVal = true;

		retVal = retVal && latitude >= -90D && latitude <= 90D;
		retVal = retVal && longitude >= -180D && longitude <= 180D;
		retVal = retVal && accuracy > 0;

		return retVal;
	}
}
