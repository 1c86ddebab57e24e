/*
 * Tests LocationService under Robolectric by feeding it simulated location fixes and reading back
 * what it writes to the default shared preferences, and what the page bridge reports from them.
 * Every test instance builds its own created service, so each test starts with a listener already
 * registered. Because Robolectric gives each test a fresh application, the preferences begin
 * empty.
 */
package uk.co.dalreren.we;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	private final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	private final ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();

	/**
	 * Simulates one fix from the given provider, stamped with the current time.
	 */
	private void fix(String provider, double lat, double lon)
	{
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		// Runs the callbacks that the simulated fix queued on the main looper, so the service has
		// written its preferences before the asserts read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachFixStoresPositionAndDistancesFromTheWalks()
	{
		// On walk 1's point
		fix(LocationManager.GPS_PROVIDER, 51.584, -0.0211);
		assertEquals(51.584f, preferences.getFloat("current_lat", 0), 0);
		assertEquals(-0.0211f, preferences.getFloat("current_lon", 0), 0);
		// The default here is -1 rather than 0, so a missing key cannot pass as a distance of
		// zero.
		assertEquals(0, preferences.getInt("distance_from_w1", -1));
		assertEquals(269, preferences.getInt("distance_from_w2", 0));
		assertEquals(646, preferences.getInt("distance_from_w3", 0));

		// A second fix, one degree of latitude (111195 m of great circle) north of walk 1,
		// read back as the pages read it
		fix(LocationManager.NETWORK_PROVIDER, 52.584, -0.0211);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		WarnerJavascriptInterface bridge = (WarnerJavascriptInterface) shadowOf((WebView) main.findViewById(R.id.webview))
				.getJavascriptInterface("WarnerJavascriptInterface");
		assertEquals(52.584f, bridge.locationGetLat(), 0);
		assertEquals(-0.0211f, bridge.locationGetLon(), 0);
		// Traced through GeoTools, one degree of latitude is π/180 × 6371000 ≈ 111194.93 m. The
		// delta of 1 absorbs the rounding to an int and the float precision of the stored
		// coordinates.
		assertEquals(111195, bridge.distanceFromW(1), 1);
	}

	@Test
	public void stopsListeningWhenDestroyed()
	{
		// Destroys the service before any fix arrives.
		service.destroy();
		fix(LocationManager.GPS_PROVIDER, 51.584, -0.0211);
		// The key still returns its default of 0, which shows that the destroyed service no longer
		// receives fixes.
		assertEquals(0, preferences.getFloat("current_lat", 0), 0);
	}
}
