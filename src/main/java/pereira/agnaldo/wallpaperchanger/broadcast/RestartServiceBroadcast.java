/*
 * Starts WallpaperChangerService through its intent builder whenever a broadcast arrives; the
 * action and extras are ignored, so every delivery makes the same start request.
 */
package pereira.agnaldo.wallpaperchanger.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@EReceiver
public class RestartServiceBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WallpaperChangerService_.intent(context).start();
    }
}
