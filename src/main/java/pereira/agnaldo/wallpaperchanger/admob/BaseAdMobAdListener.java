/*
 * Logs AdMob ad lifecycle callbacks as tracking events. Each override first runs the base
 * AdListener behaviour, then reports the callback name under the category "AdMob" through
 * TrackerUtil.
 */
package pereira.agnaldo.wallpaperchanger.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import pereira.agnaldo.wallpaperchanger.helpers.TrackerUtil;

public class BaseAdMobAdListener extends AdListener {
    /**
     * May be null, in which case the callbacks that check it skip tracking rather than pass null
     * on.
     */
    private Context context;

    /**
     * The context is kept for the listener's whole life and is used only for tracking calls.
     */
    public BaseAdMobAdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code is appended to the action text, so a failure with code 3 is logged as
        // "onAdFailedToLoad 3".
        super.onAdFailedToLoad(errorCode);
        if(context!=null) TrackerUtil.trackAction(context,"AdMob","onAdFailedToLoad " + errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if(context!=null) TrackerUtil.trackAction(context,"AdMob","onAdLoaded");
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if(context!=null) TrackerUtil.trackAction(context,"AdMob","onAdClosed");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        if(context!=null) TrackerUtil.trackAction(context,"AdMob","onAdLeftApplication");
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        if(context!=null) TrackerUtil.trackAction(context,"AdMob","onAdOpened");
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        TrackerUtil.trackAction(context,"AdMob","onAdClicked");
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        if(context!=null) TrackerUtil.trackAction(context,"AdMob","onAdImpression");
    }
}
