/*
 * Starts WallpaperChangerService through its intent builder on every broadcast it receives; the
 * intent's action and extras are not read, so any broadcast it is registered for has the same
 * effect.
 */
package pereira.agnaldo.wallpaperchanger.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@EReceiver
public class DateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WallpaperChangerService_.intent(context).start();
    }
}
