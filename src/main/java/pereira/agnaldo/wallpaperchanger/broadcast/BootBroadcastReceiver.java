/*
 * Starts WallpaperChangerService through its intent builder each time a broadcast arrives,
 * ignoring the intent's action and extras; which broadcasts arrive depends on how the receiver is
 * registered.
 */
package pereira.agnaldo.wallpaperchanger.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@EReceiver
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WallpaperChangerService_.intent(context).start();
    }
}
