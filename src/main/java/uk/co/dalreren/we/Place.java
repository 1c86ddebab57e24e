package uk.co.dalreren.we;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Place extends Activity {

	private static final String LOG_TAG = "ExWarnerPlace";
	private WebView web;
	Integer current_walk = null;
	
    // Single string containing an asset file
    public String getHTML(String path) throws IOException {
        // Lines are appended without separators, so an asset holding "a" then "b" on two lines
        // comes back as "ab".
        StringBuilder buf = new StringBuilder();
        InputStream input_stream = getAssets().open(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(input_stream, "UTF-8"));
        String line = null;
        while ((line = reader.readLine()) != null) {
            buf.append(line);
        }
        reader.close();
        return buf.toString();
    }
    
    /**
     * Reads a file by filesystem path, not an asset, in chunks of 1024 * 16 = 16,384 chars,
     * decoding with the platform default charset.
     */
    public static String readFile(String filePath) throws IOException 
    {
        Reader reader = new FileReader(filePath);
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024 * 16];
        int len;

        // read returns -1 at end of file, which ends the loop; each chunk appends only the len
        // chars actually read.
        while ((len = reader.read(buf)) > 0) {
            sb.append(buf, 0, len);
        }

        reader.close();

        return sb.toString();
    }
    
    public void placeVisited(int walk, int place)
    {
    	// For walk 2 and place 5 the key is "walk_2_place_5". Visiting the same place again just
    	// rewrites the same value 1.
    	String place_visited = "walk_"+walk+"_place_"+place;
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	SharedPreferences.Editor editor = sharedPref.edit();
    	editor.putInt(place_visited, 1);
    	editor.commit();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Set audio stream to play when volume button pressed and prevent focus loss
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
    	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	// The intent must carry extras, or getInt is called on null. A missing "place" or "walk"
    	// key reads as 0.
    	final int place = extras.getInt("place");
    	final int walk = extras.getInt("walk");
    	// The walk number is kept in a field so onBackPressed can reuse it. The final locals serve
    	// the anonymous listeners below.
    	current_walk = walk;
    	
    	
    	// Mark this place as visited in shared preferences
    	placeVisited(walk, place);
    	
    	setContentView(R.layout.place);
		
		TextView text_view = findViewById(R.id.title_text);
		text_view.setText("Walk " + walk);
		
		web = findViewById(R.id.webview);
		web.setBackgroundColor(Color.argb(1, 0, 0, 0));
		web.setHorizontalScrollBarEnabled(true);
		web.setVerticalScrollBarEnabled(true);
		// Returning true consumes the long press, so the WebView shows no context menu.
		web.setOnLongClickListener(new View.OnLongClickListener()
		{
		    @Override
			public boolean onLongClick(View v)
		    {
		        //Disable context menu on longclick
		    	return true;
		    }
		});
		web.setLongClickable(false);

		// Page scripts can call this object under the name WarnerJavascriptInterface.
		web.addJavascriptInterface(new WarnerJavascriptInterface(this), "WarnerJavascriptInterface");
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Page has finished, so we can start the map stuff
				web.loadUrl("javascript:initiateLocation("+walk+", "+place+", 'Another title');");
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean override_url = false;
				
				// Is it a link to a walk?
				if (url != null && url.startsWith("gotowalk://"))
				{
					// Link to a walk
					Intent walk_intent = new Intent(view.getContext(), Walk.class);
					walk_intent.putExtra("walk", walk);
					view.getContext().startActivity(walk_intent);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					Place.this.finish();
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
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		settings.setDefaultTextEncodingName("utf-8");
	    settings.setStandardFontFamily("Roboto-Light");
	    // These let scripts in a file: page read other file: URLs and, with universal access, make
	    // requests to any origin.
	    settings.setAllowFileAccessFromFileURLs(true);
	    settings.setAllowUniversalAccessFromFileURLs(true);
		
		// restoreState returns null when the bundle holds no usable WebView state, and then the
		// page is built from the asset.
		if (savedInstanceState == null || web.restoreState(savedInstanceState) == null) {
			try{
				Context c = getApplicationContext();
				InputStream is = c.getAssets().open("place.html");

				// No charset is given, so the platform default decodes the asset. Unlike getHTML,
				// each line keeps a trailing newline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder total = new StringBuilder();
				String line = null;
				while( (line = reader.readLine()) != null )
				{
					total.append(line).append("\n");
				}
				reader.close();

				String data = total.toString();
				
				// For walk 2 every "%%WALK%%" in the template becomes "2"; the same applies to
				// %%PLACE%% below.
				data = data.replace("%%WALK%%", String.valueOf(walk));
				data = data.replace("%%PLACE%%", String.valueOf(place));
				
				// The asset base URL makes relative links in place.html resolve against the app's
				// assets.
				web.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
			}
			catch(Exception e){

				// Any read failure is logged, and the WebView then stays without content.
				Log.e(LOG_TAG, "Load assets/page.html", e);
			}
		}

		ImageButton myButton = findViewById(R.id.backButton);
		myButton.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
			public void onClick(View v)
		    {
		    	Intent walk_intent = new Intent(v.getContext(), Walk.class);
				walk_intent.putExtra("walk", walk);
				v.getContext().startActivity(walk_intent);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				Place.this.finish();
		    }
		});
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the WebView state into the bundle so that onCreate can restore it instead of
		// rebuilding the page.
		web.saveState(outState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
    @Override
    public void onDestroy()
    {
    	// Kill any audio by removing all notifications - audio is a notification
    	NotificationManager notification_manager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
    	notification_manager.cancelAll();
    	// Shut down the location service to stop the javascript location from continuing on the back of this page
    	Intent locationService = new Intent(this, LocationService.class);
    	// Stopping a service that is not running has no effect, so this is harmless when Walk has
    	// already stopped it.
    	stopService(locationService);
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed()
    {
    	// Go to Walk screen with same walk number
    	Intent walk_intent = new Intent(this, Walk.class);
		walk_intent.putExtra("walk", current_walk);
		startActivity(walk_intent);
		this.finish();
		// The slide animation runs after finish and mirrors the one used when opening this screen
		// from Walk.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
