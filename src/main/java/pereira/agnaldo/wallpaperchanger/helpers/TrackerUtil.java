/*
 * Sends an analytics event with a category and action through the application's default tracker.
 * It skips the hit when the context is null, the app is in debug mode, the application context is
 * not WallpaperChangerApplication, or no tracker is returned. In each case the pair is still
 * written to the debug log.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pereira.agnaldo.wallpaperchanger.application.WallpaperChangerApplication;

/**
 * Util relacionado ao Google Analytics.
 */

public class TrackerUtil {

    public static final String TRACKER_ADMOB = "AdMob";
    public static final String TRACKER_OPEN_FRAGMENT = "OpenFragment";

    public static void trackAction(Context context, String category, String action) {
        try {
            if (context != null) {
                // In debug mode no hit is sent, only the log line below.
                if (!Util.inDebugMode(context)) {
                    Context ctx = context.getApplicationContext();
                    if (ctx instanceof WallpaperChangerApplication) {
                        Tracker tracker = ((WallpaperChangerApplication) ctx)
                                .getDefaultTracker();

                        if (tracker != null) {
                            //Analytics
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setAction(action)
                                    .setCategory(category)
                                    .build());
                        }
                    }
                }
            }
            // Runs whether or not a hit was sent, as long as nothing above threw.
            Log.d("trackAction", category + " - " + action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
