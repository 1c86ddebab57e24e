package uk.co.dalreren.we;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class Walk extends Activity
{

	private WebView web;
	private int walk_id;
	
	private static final String LOG_TAG = "ExWarnerWalk";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.walk);
		
    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Set audio stream to play when volume button pressed and prevent focus loss
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				
    	Intent mintent = getIntent();
    	Bundle extras = mintent.getExtras();
    	// The intent must carry extras, or this dereferences null. A missing "walk" key gives 0,
    	// which would load walk0.html.
    	walk_id = extras.getInt("walk");
    	
    	TextView text_view = findViewById(R.id.title_text);
		text_view.setText("Walk " + walk_id);
		
		web = findViewById(R.id.webview);
		web.setBackgroundColor(Color.argb(1, 0, 0, 0));
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
		web.setScrollContainer(false);
		web.addJavascriptInterface(new WarnerJavascriptInterface(this), "WarnerJavascriptInterface");

		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		String appCachePath = getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAppCacheEnabled(true);
		settings.setSupportZoom(true);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Page has finished, so we can start the map stuff
				web.loadUrl("javascript:drawMap("+walk_id+"); drawPlayer("+walk_id+");");
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url != null && url.startsWith("gotoplace://"))
				{
			    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					Uri uri = Uri.parse(url);
					String walk_str = uri.getQueryParameter("walk");
					int walk_int = Integer.parseInt(walk_str);
					String place_str = uri.getQueryParameter("place");
					int place_int = Integer.parseInt(place_str);
					
					Intent place = new Intent(view.getContext(), Place.class);
					place.putExtra("walk", walk_int);
					place.putExtra("place", place_int);
					view.getContext().startActivity(place);
					// The activity finishes before the transition is set, and the
					// slide-in-from-right animation still applies to the switch.
					Walk.this.finish();
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
				else if (url != null && url.startsWith("gotomain://"))
				{
					Intent main = new Intent(view.getContext(), Main.class);
					view.getContext().startActivity(main);
					Walk.this.finish();
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
				// Every URL is reported as handled, including ones matching neither scheme. The
				// WebView therefore never navigates away from the walk page, and other links do
				// nothing.
				return true;
			}		
		});
		if (savedInstanceState == null || web.restoreState(savedInstanceState) == null) {
			web.loadUrl("file:///android_asset/walk"+walk_id+".html");
		}

		ImageButton myButton = findViewById(R.id.backButton);
		myButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
		    {
		    	Intent main = new Intent(v.getContext(), Main.class);
		    	// Main reads this extra, and when it is 1 runs showWalksPage after its page loads
		    	// rather than staying on the intro.
		    	main.putExtra("back_from_walk", 1);
		    	v.getContext().startActivity(main);
		    	Walk.this.finish();
		    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		    }
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the WebView state so onCreate can restore it on recreation instead of reloading
		// the asset.
		web.saveState(outState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    @Override
    public void onDestroy()
    {
    	// Kill any audio by removing all notifications - audio is a notification
    	NotificationManager notification_manager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
    	notification_manager.cancelAll();
    	// Shut down the location service to stop the javascript location from continuing on the back of this page
    	Intent locationService = new Intent(this, LocationService.class);
    	// This stops the service even though Main started it, so Main has to start it again when
    	// it is next created.
    	stopService(locationService);
        super.onDestroy();
        this.finish();
    }
    
    @Override
    public void onBackPressed()
    {
    	Intent main = new Intent(this, Main.class);
    	// Same as the on-screen back button: Main opens with back_from_walk set to 1, and this
    	// screen finishes.
    	main.putExtra("back_from_walk", 1);
		startActivity(main);
		this.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
	
}
