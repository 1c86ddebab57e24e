/*
 * Bridges JavaScript in a web page to Android: page script calls the @JavascriptInterface methods
 * to show toasts, record and query visited places, post ongoing notifications, open location
 * settings, and read stored coordinates and walk distances. Every method works through the Context
 * given to the constructor. Visited places are int entries in the default SharedPreferences under
 * keys like "walk_2_place_5", written by placeVisited and resetBeenThere and read back by
 * beenThere with the same key string. The three notification methods share one notification id, so
 * each replaces whatever the others last posted, and cancelNotification clears them.
 */
package uk.co.dalreren.we;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WarnerJavascriptInterface extends Activity {
    private static final String LOG_TAG = "ExWarnerJS";
    private LocationManager locationManager;

    /**
     * Context used for preferences, system services and intents in every method; set only by the
     * constructor.
     */
    Context mContext;

    // Instantiate the interface and set the context
    WarnerJavascriptInterface(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }

    /** Receives javascript console log messages; they are discarded */
    @JavascriptInterface
    public void jsConsoleLog(String jstag, String message) {
    }

    // sets a key (to say the user has been there)
    @JavascriptInterface
    public void placeVisited(int walk_id, int place_id) {
        // For walk 2 and place 5 the key is "walk_2_place_5", and storing 1 makes
        // beenThere("walk_2_place_5") return 1 afterwards.
        String place_visited = "walk_" + walk_id  + "_place_" + place_id;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(place_visited, 1);
        // commit writes synchronously, so a beenThere call made right after this returns already
        // sees the value.
        editor.commit();
    }

    // sets a key (to say this page is the introduction)
    @JavascriptInterface
    public void isIntroPage(int status) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The status is stored as given; nothing in this class reads "is_intro_page" back.
        editor.putInt("is_intro_page", status);
        editor.commit();
    }
    @JavascriptInterface
    public void resetBeenThere() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Covers walks 1 to 3 and places 1 to 16, so 48 keys are set to 0 rather than removed;
        // beenThere returns 0 for them just as for absent keys, while keys outside these ranges
        // keep their values.
        for (int walk_id = 1; walk_id < 4; walk_id++) {
            for (int place_id = 1; place_id < 17; place_id++) {
                String place_visited = "walk_" + walk_id  + "_place_" + place_id;
                editor.putInt(place_visited, 0);
                editor.commit();
            }
        }
    }
    // Show a notification for location
    @JavascriptInterface
    public void showNotification(String location_message, int walk_id, int place_id) {

        CharSequence contentTitle = "WE: Ex-Warner Estate";
        CharSequence contentText = location_message;

        NotificationManager notificationManager =
            (NotificationManager) mContext.getApplicationContext().getSystemService(mContext.NOTIFICATION_SERVICE);
        //Prepare intent which is triggered if the
        //notification is selected

        Intent intent = new Intent(mContext, Place.class);
        // pass the walk and place number
        intent.putExtra("walk", walk_id);
        intent.putExtra("place", place_id);
        // The request code comes from the current time cast to int, so each call normally gets its
        // own PendingIntent instead of updating an earlier one that shares the same intent.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification.Builder builder = new Notification.Builder(mContext);
        // Hides the timestamp on the notification even though setWhen below still supplies one.
        builder.setShowWhen(false);
        // With auto-cancel off and ongoing on, tapping opens the place screen but leaves the
        // notification, and the user cannot swipe it away; only a later notify with id 22 or
        // cancelNotification removes it.
        builder.setContentIntent(pIntent)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.note)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(false)
            .setOngoing(true);
        Notification notification = builder.build();
        // Id 22 is shared with showWalkNotification and showIntroNotification, so this replaces
        // any notification they posted.
        notificationManager.notify(22, notification);
    }

    // Show a notification for a walk
    @JavascriptInterface
    public void showWalkNotification(String location_message, int walk_id) {

        CharSequence contentTitle = "WE: Ex-Warner Estate";
        CharSequence contentText = location_message;

        NotificationManager notificationManager =
            (NotificationManager) mContext.getApplicationContext().getSystemService(mContext.NOTIFICATION_SERVICE);
        //Prepare intent which is triggered if the
        //notification is selected

        Intent intent = new Intent(mContext, Walk.class);
        // pass the walk number
        intent.putExtra("walk", walk_id);
        // Same construction as showNotification, but the tap opens Walk and carries only the
        // "walk" extra.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setShowWhen(false);
        builder.setContentIntent(pIntent)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.note)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(false)
            .setOngoing(true);
        Notification notification = builder.build();
        notificationManager.notify(22, notification);
    }
    // Show a notification for the introduction
    @JavascriptInterface
    public void showIntroNotification() {

        CharSequence contentTitle = "WE: Ex-Warner Estate";
        CharSequence contentText = "Introduction";

        NotificationManager notificationManager =
            (NotificationManager) mContext.getApplicationContext().getSystemService(mContext.NOTIFICATION_SERVICE);
        //Prepare intent which is triggered if the
        //notification is selected

        Intent intent = new Intent(mContext, Main.class);
        // Tapping the introduction notification opens Main with no extras.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setShowWhen(false);
        builder.setContentIntent(pIntent)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.note)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(false)
            .setOngoing(true);
        Notification notification = builder.build();
        notificationManager.notify(22, notification);
    }

    // Cancel all notifications
    @JavascriptInterface
    public void cancelNotification() {
        NotificationManager notificationManager =
            (NotificationManager) mContext.getApplicationContext().getSystemService(mContext.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one with id 22.
        notificationManager.cancelAll();
    }

    // Has the user been to this place before ?
    @JavascriptInterface
    public int beenThere(String ident) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int defaultValue = 0;

        // Expects the full key string, as built in placeVisited; unknown keys give 0, which also
        // means not visited.
        int status = sharedPref.getInt(ident, defaultValue);
        return status;
    }

    @JavascriptInterface
    public void openLocationSettings() {
        Intent callGPSSettingIntent = new Intent(
            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opens the system screen where the user can turn location sources on.
        mContext.startActivity(callGPSSettingIntent);
    }

    @JavascriptInterface
    public float locationGetLat() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        float defaultValue = 0;

        // Returns 0.0 when "current_lat" has never been stored, which the caller cannot tell apart
        // from a real latitude of zero.
        float lat = sharedPref.getFloat("current_lat", defaultValue);
        return lat;
    }

    @JavascriptInterface
    public float locationGetLon() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        float defaultValue = 0;

        // Same as locationGetLat but for "current_lon", again 0.0 when nothing is stored.
        float lon = sharedPref.getFloat("current_lon", defaultValue);
        return lon;
    }
    // stored distance from the given walk
    @JavascriptInterface
    public int distanceFromW(int walk_id) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int defaultValue = 0;

        // The key has no separator, so walk 3 reads "distance_from_w3"; a missing entry yields 0.
        int distance_from_w = sharedPref.getInt("distance_from_w" + walk_id, defaultValue);
        return distance_from_w;
    }
}
