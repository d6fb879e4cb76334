/*
 * Starts WallpaperChangerService through its intent builder on every broadcast; the intent is not
 * inspected, so any registered broadcast triggers the same start request.
 */
package pereira.agnaldo.wallpaperchanger.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@EReceiver
public class NetworkStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WallpaperChangerService_.intent(context).start();
    }
}
