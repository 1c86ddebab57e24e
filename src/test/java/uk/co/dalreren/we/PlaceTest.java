/*
 * Tests Place opened for walk 2, place 3. It checks that the visit is recorded, that the title and
 * filled page template are shown, and that the page gets its JavaScript once loaded. It also
 * checks that the button, the back key and the walk link each return to walk 2, and that the raw
 * asset and file readers work. The fields are rebuilt for each test, so every test starts from a
 * freshly set-up Place.
 */
package uk.co.dalreren.we;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest
{
	/**
	 * setup() runs onCreate, so the visit mark and the page load happen before any test body runs.
	 */
	private final ActivityController<Place> controller = Robolectric.buildActivity(Place.class,
			new Intent().putExtra("walk", 2).putExtra("place", 3)).setup();
	private final Place place = controller.get();
	private final WebView view = place.findViewById(R.id.webview);
	private final ShadowWebView web = shadowOf(view);

	/**
	 * Asserts that Walk was started for walk 2 and that Place is finishing.
	 */
	private void assertOpensWalk2()
	{
		Intent walk = shadowOf(place).getNextStartedActivity();
		assertEquals(Walk.class.getName(), walk.getComponent().getClassName());
		assertEquals(2, walk.getIntExtra("walk", 0));
		assertTrue(place.isFinishing());
	}

	@Test
	public void marksVisitedAndShowsThePageForItsPlace()
	{
		// Visits are stored as the int 1 under a key of the form walk_<walk>_place_<place>.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(place).getInt("walk_2_place_3", 0));
		assertEquals("Walk 2", ((TextView) place.findViewById(R.id.title_text)).getText().toString());
		// The page is loaded as string data with a base URL, not by URL, so its content can be
		// searched.
		String page = web.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Walk 2, place 3"));
		// The template contains %%PLACE%% (see the asset test below), so the absence of %% means
		// every placeholder was replaced.
		assertFalse(page.contains("%%"));
		web.getWebViewClient().onPageFinished(view, "file:///android_asset/");
		// The title is passed inside single quotes, as a JavaScript string literal.
		assertEquals("javascript:initiateLocation(2, 3, 'Another title');", web.getLastLoadedUrl());
	}

	@Test
	public void reloadsItsPageWhenRecreated()
	{
		Place recreated = controller.recreate().get();
		assertTrue(shadowOf((WebView) recreated.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("Walk 2, place 3"));
	}

	@Test
	public void walkLinkReopensWalk()
	{
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "gotowalk://walk?walk=2"));
		assertOpensWalk2();
	}

	@Test
	public void backButtonReopensWalk()
	{
		place.findViewById(R.id.backButton).performClick();
		assertOpensWalk2();
	}

	@Test
	public void backKeyReopensWalk()
	{
		place.onBackPressed();
		assertOpensWalk2();
	}

	@Test
	public void readsAssetsAndFilesAsText() throws Exception
	{
		// getHTML returns the asset unfilled, with its placeholder still in place.
		assertTrue(place.getHTML("place.html").contains("%%PLACE%%"));
		File file = File.createTempFile("place", ".txt");
		Files.write(file.toPath(), "line one\nline two\n".getBytes("UTF-8"));
		// readFile keeps the line breaks, including the trailing newline.
		assertEquals("line one\nline two\n", Place.readFile(file.getPath()));
	}
}
