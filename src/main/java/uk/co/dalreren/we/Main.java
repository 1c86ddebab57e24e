package uk.co.dalreren.we;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Main extends Activity
{
	
	WebView web;
	
	// Variable to determine if we have just returned from a walk
	private Integer returned_from_walk = 0;
	
	public int isIntroPage()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int on_intro_page = sharedPref.getInt("is_intro_page", 1);
		return on_intro_page;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Set audio stream to play when volume button pressed and prevent focus loss
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		// Get the extras from the intent
		Intent m_intent = getIntent();
		Bundle mainExtras = m_intent.getExtras();
		if (mainExtras != null)
		{
			// Any value other than 1, including a missing extra (read as 0), counts as not
			// returning from a walk.
			returned_from_walk = mainExtras.getInt("back_from_walk");
			if (returned_from_walk != 1)
			{
				returned_from_walk = 0;
			}
			else
			{
				returned_from_walk = 1;
			}
		}
		else
		{
			returned_from_walk = 0;
		}
		
		// Start the location service
		Intent locationService = new Intent(this, LocationService.class);
		// Starts position tracking whenever this screen is created; Walk, Place and this screen's
		// onDestroy stop it.
		startService(locationService);
		
		setContentView(R.layout.main);
		
		// Keep the screen on the whole time
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		web = findViewById(R.id.webview);
		// An alpha of 1 out of 255 keeps the WebView almost fully transparent, so the layout
		// background shows through.
		web.setBackgroundColor(Color.argb(1, 0, 0, 0));
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
		web.setScrollContainer(false);
		// The page reaches native code through the object registered as
		// "WarnerJavascriptInterface"; the HTML needs that exact name.
		web.addJavascriptInterface(new WarnerJavascriptInterface(this), "WarnerJavascriptInterface");
		web.setWebChromeClient(new WebChromeClient());
		// Links inside the page are handled here: walk links open the Walk screen, web links open
		// in an external browser, and mailto links open the mail app.
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Page has finished, so show the walks page if we came back from a walk
				if (returned_from_walk == 1)
				{
					// This runs after every page load, not just the first, so as long as the flag
					// is set the walks page is shown each time main.html finishes loading.
					web.loadUrl("javascript: showWalksPage();");
				}
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean override_url = false;
				
				// Is it a link to a walk?
				if (url != null && url.startsWith("gotowalk://"))
				{
					// Link to a walk
					AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					// Set audio stream to play when volume button pressed and prevent focus loss
					audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					Uri uri = Uri.parse(url);
					String walk_id_str = uri.getQueryParameter("walk");
					int walk_id = Integer.parseInt(walk_id_str);
					Intent walk = new Intent(view.getContext(), Walk.class);
					walk.putExtra("walk", walk_id);
					view.getContext().startActivity(walk);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					// Main finishes after opening a walk, so Walk's back button starts a new Main
					// with back_from_walk set rather than returning to this one.
					Main.this.finish();
					override_url = true;
				}
				else if (url.startsWith("http://") || url.startsWith("https://")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(i);
					override_url = true;
				} else if (url.startsWith("https://") ) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(i);
				    override_url = true;
				} else if (url.startsWith("mailto:") ) {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					view.getContext().startActivity(i);
				    override_url = true;
				}
				return override_url;
			}
		});
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		String appCachePath = getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAppCacheEnabled(true);	
		settings.setSupportZoom(false);
		settings.setStandardFontFamily("Roboto-Light");
		
		// A recreated screen restores the page that it saved; with none saved, it loads the page.
		if (savedInstanceState == null || web.restoreState(savedInstanceState) == null) {
			web.loadUrl("file:///android_asset/main.html");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		web.saveState(outState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Set audio stream to play when volume button pressed and prevent focus loss
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
	
    @Override
    public void onDestroy()
    {
		Intent locationService = new Intent(this, LocationService.class);
		stopService(locationService);
    	// Kill any audio by removing all notifications - audio is a notification
    	NotificationManager notification_manager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
    	notification_manager.cancelAll();
        super.onDestroy();
    	this.finish();
    }
    
    @Override
    public void onBackPressed()
    {
    	// is_intro_page defaults to 1 when the key has never been written, so back leaves the app
    	// unless the page has stored 0.
    	if (isIntroPage() == 0)
		{
			// Go to the intro page
			web.loadUrl("javascript: showIntroPage();");
		}
		else
		{
			// Set audio stream to play when volume button pressed and prevent focus loss
	    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			
			// After the default back handling, the home screen is launched explicitly so leaving
			// the app goes to the launcher.
			super.onBackPressed();
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			this.finish();
		}
    }
    
}
