package uk.co.dalreren.we;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: Robolectric, the host here, launches the activity that the
 * launcher would and prints what it shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/**
	 * This runs as a test only so Robolectric can host the activity. It prints what it sees and
	 * asserts nothing.
	 */
	@Test
	public void start() throws ClassNotFoundException
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("uk.co.dalreren.we");
		// The screen class comes from the launcher intent, so the start follows the manifest
		// instead of a fixed class.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("Started " + activity.getClass().getName());
		WebView web = activity.findViewById(R.id.webview);
		System.out.println("Page loaded: " + shadowOf(web).getLastLoadedUrl());
		System.out.println("Service started: " + shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
