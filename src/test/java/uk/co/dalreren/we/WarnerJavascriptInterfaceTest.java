/*
 * Tests the JavaScript bridge that Main registers on its WebView. It checks visited-place flags
 * written by both the bridge and Place, and the ongoing notification, which each show call
 * replaces and which opens the screen it names. It also checks the location values before any fix,
 * toasts, and opening the location settings.
 */
package uk.co.dalreren.we;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarnerJavascriptInterfaceTest
{
	/**
	 * The bridge is the instance registered on Main's WebView, so it is the same object the pages
	 * call.
	 */
	private final Main main = Robolectric.buildActivity(Main.class).setup().get();
	private final WarnerJavascriptInterface bridge = (WarnerJavascriptInterface)
			shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("WarnerJavascriptInterface");
	private final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

	// The one notification showing: id 22, ongoing; gives the intent it opens
	private Intent posted()
	{
		// Requiring exactly one notification is how the tests check that each show call replaces
		// the previous one rather than adding to it.
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getNotification(22);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Reads back the intent held in the notification's PendingIntent.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void visitedPlacesReadBackAndReset()
	{
		bridge.placeVisited(1, 2);
		// Setting up Place marks walk 3, place 16 as visited in the same store that the bridge
		// reads.
		Robolectric.buildActivity(Place.class, new Intent().putExtra("walk", 3).putExtra("place", 16)).setup();
		assertEquals(1, bridge.beenThere("walk_1_place_2"));
		assertEquals(1, bridge.beenThere("walk_3_place_16"));
		// An unvisited place reads back as 0.
		assertEquals(0, bridge.beenThere("walk_1_place_3"));
		// The reset clears marks from both the bridge and Place.
		bridge.resetBeenThere();
		assertEquals(0, bridge.beenThere("walk_1_place_2"));
		assertEquals(0, bridge.beenThere("walk_3_place_16"));
	}

	@Test
	public void notificationsOpenTheirScreenReplaceEachOtherAndCancel()
	{
		bridge.showNotification("Place 3", 2, 3);
		Intent place = posted();
		assertEquals(Place.class.getName(), place.getComponent().getClassName());
		assertEquals(2, place.getIntExtra("walk", 0));
		assertEquals(3, place.getIntExtra("place", 0));

		bridge.showWalkNotification("Walk 2", 2);
		Intent walk = posted();
		assertEquals(Walk.class.getName(), walk.getComponent().getClassName());
		assertEquals(2, walk.getIntExtra("walk", 0));

		bridge.showIntroNotification();
		// The intro notification opens Main.
		assertEquals(Main.class.getName(), posted().getComponent().getClassName());

		bridge.cancelNotification();
		// Cancelling leaves no notifications.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void locationIsZeroBeforeAnyFixToastsShowAndSettingsOpen()
	{
		// No fix has been simulated, so the latitude and walk distance read back as 0.
		assertEquals(0, bridge.locationGetLat(), 0);
		assertEquals(0, bridge.distanceFromW(1));
		bridge.showToast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		bridge.openLocationSettings();
		// The started activity is the system location source settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
