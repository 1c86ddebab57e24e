/*
 * Drives Main through Robolectric and checks several behaviours. It checks that the launcher opens
 * Main, which loads its asset page, registers the page bridge, starts LocationService and keeps
 * the screen on. It also checks how Main's WebViewClient routes each kind of link, and what the
 * back key does depending on which page the bridge last reported. The shadow WebView never runs
 * pages, so the tests call the client's callbacks directly and read the last loaded URL as the
 * outcome.
 */
package uk.co.dalreren.we;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	/**
	 * setup() runs create, start and resume, so onCreate has already handled the given intent when
	 * this returns.
	 */
	private Main main(Intent intent)
	{
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	/**
	 * The shadow records the loaded URLs, the WebViewClient and the registered JavaScript
	 * interfaces.
	 */
	private ShadowWebView web(Main main)
	{
		return shadowOf((WebView) main.findViewById(R.id.webview));
	}

	@Test
	public void launcherStartsMainWithItsPageBridgeAndLocationService()
	{
		// Resolves the launcher entry from the manifest, so the assert below proves that Main is
		// what the launcher opens.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("uk.co.dalreren.we");
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		Main main = main(launch);
		assertEquals("file:///android_asset/main.html", web(main).getLastLoadedUrl());
		assertTrue(web(main).getJavascriptInterface("WarnerJavascriptInterface") instanceof WarnerJavascriptInterface);
		// getNextStartedService takes the earliest recorded service start.
		assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// Masks out the keep-screen-on bit from the window flags.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void reloadsItsPageWhenRecreated()
	{
		// recreate() destroys the activity and builds a new instance, so the assert shows that the
		// new instance loads the page again itself.
		Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().recreate().get();
		assertEquals("file:///android_asset/main.html", web(main).getLastLoadedUrl());
	}

	@Test
	public void showsWalksPageOnlyWhenBackFromWalk()
	{
		Main back = main(new Intent().putExtra("back_from_walk", 1));
		web(back).getWebViewClient().onPageFinished(back.findViewById(R.id.webview), "file:///android_asset/main.html");
		// With back_from_walk=1, finishing the page loads a JavaScript call that switches to the
		// walks page.
		assertEquals("javascript: showWalksPage();", web(back).getLastLoadedUrl());

		Main plain = main(new Intent());
		web(plain).getWebViewClient().onPageFinished(plain.findViewById(R.id.webview), "file:///android_asset/main.html");
		// Without the extra, the last URL is still the page itself, so nothing further was loaded.
		assertEquals("file:///android_asset/main.html", web(plain).getLastLoadedUrl());
	}

	@Test
	public void linksOpenWalkBrowserOrMailAndLeaveOthersToTheWebView()
	{
		Main main = main(new Intent());
		WebView view = main.findViewById(R.id.webview);

		// A true return means Main handled the URL itself. Each getNextStartedActivity call
		// consumes one recorded start, so every assert sees only the latest link's intent.
		assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/"));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/", browser.getDataString());

		assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:someone@example.org"));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

		// A false return leaves an in-page file link to the WebView, and the null that follows
		// shows no activity was started.
		assertFalse(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/main.html#top"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// The walk number in the query becomes the int extra 2, and Main finishes once Walk is
		// started.
		assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "gotowalk://walk?walk=2"));
		Intent walk = shadowOf(main).getNextStartedActivity();
		assertEquals(Walk.class.getName(), walk.getComponent().getClassName());
		assertEquals(2, walk.getIntExtra("walk", 0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyReturnsToIntroFromWalksPage()
	{
		Main main = main(new Intent());
		WarnerJavascriptInterface bridge = (WarnerJavascriptInterface) web(main).getJavascriptInterface("WarnerJavascriptInterface");
		// After the bridge is told isIntroPage(0), the back key switches the page to the intro
		// instead of leaving Main.
		bridge.isIntroPage(0);
		main.onBackPressed();
		assertEquals("javascript: showIntroPage();", web(main).getLastLoadedUrl());
		assertFalse(main.isFinishing());
	}

	@Test
	public void backKeyOnIntroPageGoesHome()
	{
		Main main = main(new Intent());
		// If no page report has been made, the back key sends Main to the home screen and finishes
		// it.
		main.onBackPressed();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertNotNull(home);
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}
}
