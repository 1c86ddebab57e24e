/*
 * Runs a background service that listens for location fixes from the network and GPS providers. On
 * each fix it writes the current latitude and longitude, plus the rounded distances to three fixed
 * points, into the default shared preferences. The two listeners are built with the service
 * instance. onCreate registers them with the LocationManager and onDestroy unregisters them, so
 * updates arrive only between those two calls. The stored preference values are the service's only
 * output, since it offers no binding.
 */
package uk.co.dalreren.we;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class LocationService extends Service
{
	private static final String TAG = "WarnerLocationService";
	private LocationManager mLocationManager = null;
	/**
	 * Minimum time between updates in milliseconds: 1000 * 20 = 20,000 ms, so each provider
	 * reports at most once every 20 seconds.
	 */
	private static final int LOCATION_INTERVAL = 1000 * 20;
	/**
	 * Minimum movement, in metres, before a provider reports a new fix; it applies together with
	 * the interval above.
	 */
	private static final float LOCATION_DISTANCE = 10;

	private class LocationListener implements android.location.LocationListener
	{
		Location mLastLocation;
		public LocationListener(String provider)
		{
			Log.e(TAG, "LocationListener " + provider);
			// Starts as an empty fix tagged with the provider name, and each later update
			// overwrites it.
			mLastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(Location location)
		{
			// Narrowing to float keeps about 7 significant digits: near 51 degrees one float step
			// is about 3.8e-6 degrees, roughly 0.4 m of latitude.
			float lat = (float) location.getLatitude();
			float lon = (float) location.getLongitude();
			
			GeoTools g = new GeoTools();
			// Each distance is the GeoTools result between the fix and one fixed point, rounded to
			// the nearest whole number and cast to int.
			int distance_from_w1 = (int)Math.round(g.meterDistanceBetweenPoints(
					lat, lon, 51.584f, -0.0211f));
			int distance_from_w2 = (int)Math.round(g.meterDistanceBetweenPoints(
					lat, lon, 51.585247f, -0.024438f));
			int distance_from_w3 = (int)Math.round(g.meterDistanceBetweenPoints(
					lat, lon, 51.580215f, -0.013999f));
			
			mLastLocation.set(location);
			
			// Store the position and the distances to each walk
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putFloat("current_lat", lat);
			editor.putFloat("current_lon", lon);
			editor.putInt("distance_from_w1", distance_from_w1);
			editor.putInt("distance_from_w2", distance_from_w2);
			editor.putInt("distance_from_w3", distance_from_w3);
			// commit writes synchronously on the callback thread, so all five values are stored
			// together before the next fix is handled.
			editor.commit();
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	}

	/**
	 * Index 0 is GPS and index 1 is network; onCreate registers them by these indices.
	 */
	LocationListener[] mLocationListeners = new LocationListener[]
	{
		new LocationListener(LocationManager.GPS_PROVIDER),
		new LocationListener(LocationManager.NETWORK_PROVIDER)
	};

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// With START_NOT_STICKY the system does not recreate the service after killing it; a new
		// startService call is needed.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate()
	{
		initializeLocationManager();
		try
		{
			// The network listener is registered first, and each provider sits in its own try. A
			// missing permission or unavailable provider skips only that provider, so the other
			// can still register.
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
					mLocationListeners[1]);
		}
		catch (java.lang.SecurityException ex)
		{
		}
		catch (IllegalArgumentException ex)
		{
		}
		try
		{
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
					mLocationListeners[0]);
		}
		catch (java.lang.SecurityException ex)
		{
		}
		catch (IllegalArgumentException ex)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mLocationManager != null)
		{
			for (int i = 0; i < mLocationListeners.length; i++)
			{
				try
				{
					// Each removal is wrapped separately, so a failure for one listener still lets
					// the loop unregister the other.
					mLocationManager.removeUpdates(mLocationListeners[i]);
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	private void initializeLocationManager()
	{
		if (mLocationManager == null)
		{
			mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}

	@Override
    public void onTaskRemoved(Intent rootIntent) 
	{
        // Swiping the app's task away stops the service, which runs onDestroy and unregisters both
        // listeners.
        stopSelf();
    }	
}
