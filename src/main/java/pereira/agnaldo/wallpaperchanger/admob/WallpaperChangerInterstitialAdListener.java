/*
 * Tracks the lifecycle of one interstitial ad and keeps it ready for the next showing. Every
 * callback reports its name under "AdMob" via TrackerUtil, and closing the ad starts loading a
 * fresh one on the same InterstitialAd instance.
 */
package pereira.agnaldo.wallpaperchanger.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pereira.agnaldo.wallpaperchanger.helpers.TrackerUtil;

public class WallpaperChangerInterstitialAdListener extends AdListener {
    private Context context;
    /**
     * This is the instance the application shows, and reloading it here lets a later show call
     * find a loaded ad.
     */
    private InterstitialAd interstitialAd;

    public WallpaperChangerInterstitialAdListener(Context context, InterstitialAd interstitialAd) {
        this.context = context;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        TrackerUtil.trackAction(context,"AdMob","onAdFailedToLoad " + errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        TrackerUtil.trackAction(context,"AdMob","onAdLoaded");
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        TrackerUtil.trackAction(context,"AdMob","onAdClosed");
        // An interstitial is shown once per load. Without this request, the ad would stay unloaded
        // after its first close, and later show attempts would report that nothing was shown.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        TrackerUtil.trackAction(context,"AdMob","onAdLeftApplication");
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        TrackerUtil.trackAction(context,"AdMob","onAdOpened");
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        TrackerUtil.trackAction(context,"AdMob","onAdClicked");
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        TrackerUtil.trackAction(context,"AdMob","onAdImpression");
    }
}
