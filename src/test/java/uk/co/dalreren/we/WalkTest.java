/*
 * Tests Walk opened for walk 2. It checks the title, the per-walk asset page and the map-drawing
 * JavaScript run after loading, and that the page reloads on recreation. It checks how place and
 * main links open other screens, and that both the back button and the back key return to Main
 * flagged as back from a walk. Destroying the activity must also clear notifications and stop
 * LocationService.
 */
package uk.co.dalreren.we;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WalkTest
{
	/**
	 * Each test gets its own controller, already set up for walk 2.
	 */
	private final ActivityController<Walk> controller =
			Robolectric.buildActivity(Walk.class, new Intent().putExtra("walk", 2)).setup();
	private final Walk walk = controller.get();
	private final WebView view = walk.findViewById(R.id.webview);
	private final ShadowWebView web = shadowOf(view);

	/**
	 * Asserts that Main was started with back_from_walk=1, which is the extra MainTest uses to
	 * show the walks page, and that Walk is finishing.
	 */
	private void assertOpensMainBackFromWalk()
	{
		Intent main = shadowOf(walk).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("back_from_walk", 0));
		assertTrue(walk.isFinishing());
	}

	@Test
	public void showsItsWalkAndDrawsTheMapOnceLoaded()
	{
		assertEquals("Walk 2", ((TextView) walk.findViewById(R.id.title_text)).getText().toString());
		// Walk N loads the asset walkN.html, here walk2.html.
		assertEquals("file:///android_asset/walk2.html", web.getLastLoadedUrl());
		web.getWebViewClient().onPageFinished(view, "file:///android_asset/walk2.html");
		// Both calls go into a single javascript: URL, each given the walk number.
		assertEquals("javascript:drawMap(2); drawPlayer(2);", web.getLastLoadedUrl());
	}

	@Test
	public void reloadsItsPageWhenRecreated()
	{
		Walk recreated = controller.recreate().get();
		assertEquals("file:///android_asset/walk2.html",
				shadowOf((WebView) recreated.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void placeLinkOpensPlace()
	{
		// The walk and place numbers in the query become the int extras 2 and 5.
		web.getWebViewClient().shouldOverrideUrlLoading(view, "gotoplace://place?walk=2&place=5");
		Intent place = shadowOf(walk).getNextStartedActivity();
		assertEquals(Place.class.getName(), place.getComponent().getClassName());
		assertEquals(2, place.getIntExtra("walk", 0));
		assertEquals(5, place.getIntExtra("place", 0));
		assertTrue(walk.isFinishing());
	}

	@Test
	public void mainLinkOpensMain()
	{
		// A gotomain link opens Main without the back_from_walk extra asserted by the back tests.
		web.getWebViewClient().shouldOverrideUrlLoading(view, "gotomain://main");
		assertEquals(Main.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
		assertTrue(walk.isFinishing());
	}

	@Test
	public void backButtonOpensMainBackFromWalk()
	{
		walk.findViewById(R.id.backButton).performClick();
		assertOpensMainBackFromWalk();
	}

	@Test
	public void backKeyOpensMainBackFromWalk()
	{
		walk.onBackPressed();
		assertOpensMainBackFromWalk();
	}

	@Test
	public void destroyCancelsNotificationsAndStopsLocationService()
	{
		NotificationManager notifications = (NotificationManager) walk.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a notification under id 22, the id the page bridge uses, so it can be seen to be
		// cleared.
		notifications.notify(22, new Notification());
		controller.destroy();
		// The count of 0 shows that destroy cancelled the notification.
		assertEquals(0, shadowOf(notifications).size());
		// getNextStoppedService shows that destroy also stopped LocationService.
		assertEquals(LocationService.class.getName(), shadowOf(walk).getNextStoppedService().getComponent().getClassName());
	}
}
