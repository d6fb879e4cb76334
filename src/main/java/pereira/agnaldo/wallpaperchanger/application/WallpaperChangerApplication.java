/*
 * Process-wide start-up for the app. On creation it initialises analytics, DatabaseManager and
 * Files, starts WallpaperChangerService, sets up Facebook and Crashlytics, then loads an
 * interstitial ad that callers can later show through showInterstitialAd. The tracker and the ad
 * live in fields for the life of the process.
 */
package pereira.agnaldo.wallpaperchanger.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.EApplication;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.admob.WallpaperChangerInterstitialAdListener;
import pereira.agnaldo.wallpaperchanger.database.DatabaseManager;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.TrackerUtil;
import pereira.agnaldo.wallpaperchanger.helpers.Util;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

@EApplication
public class WallpaperChangerApplication extends MultiDexApplication {
    private Tracker analyticsTracker;
    protected InterstitialAd mInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();

        // Called only for its side effect, so the tracker exists before the later steps run; the
        // return value is dropped.
        getDefaultTracker();
        DatabaseManager.init(this);
        Files.createNoMediaOnDirBase();
        WallpaperChangerService_.intent(this).start();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Fabric.with(this, new Crashlytics());


        try {
            // User details are attached to crash reports only outside debug mode. defaultString
            // turns a null field into an empty string, and any exception is printed so start-up
            // still reaches the ad setup.
            if(!Util.inDebugMode(this)) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if(user!=null){
                    Crashlytics.setUserIdentifier(StringUtils.defaultString(user.getUid()));
                    Crashlytics.setUserName(StringUtils.defaultString(user.getDisplayName()));
                    Crashlytics.setUserEmail(StringUtils.defaultString(user.getEmail()));
                    Crashlytics.setString("ProviderId", StringUtils.defaultString(user.getProviderId()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initializeAdMob();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before the rest of start-up needs classes they contain.
        MultiDex.install(base);
    }

    /**
     * Creates the tracker on the first call and returns the cached one afterwards; synchronized
     * stops two threads from building two trackers. If creation throws, null is returned and the
     * next call tries again.
     */
    synchronized public Tracker getDefaultTracker() {
        try {
            if (analyticsTracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                analyticsTracker = analytics.newTracker(R.xml.global_tracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return analyticsTracker;
    }


    private void initializeAdMob() {
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // This listener reloads the ad each time it is closed, which keeps one ad ready for the
        // next showing.
        mInterstitialAd.setAdListener(new WallpaperChangerInterstitialAdListener(this,mInterstitialAd));
    }

    /**
     * Shows the ad only once it has finished loading. Returns false, without tracking, while
     * loading is in progress or has failed, and true after a show.
     */
    public boolean showInterstitialAd(){
        boolean show = false;
        if(mInterstitialAd!=null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            show = true;
            TrackerUtil.trackAction(this,"AdMob","show");
        }
        return show;
    }
}
