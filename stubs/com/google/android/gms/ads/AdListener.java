// Plain stand-in for the AdMob ad listener: every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}

    public void onAdOpened() {}

    public void onAdClicked() {}

    public void onAdImpression() {}
}
