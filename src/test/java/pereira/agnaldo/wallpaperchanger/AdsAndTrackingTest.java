/*
 * Robolectric tests of the interstitial ad flow on LoginActivity_, read back from "Analytics" log
 * entries whose message contains category=AdMob. Each test resets shared state, builds the
 * activity, runs pending work and clears the log, so only the entries caused by showInterstitialAd
 * are counted.
 */
package pereira.agnaldo.wallpaperchanger;

import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.activity.LoginActivity_;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdsAndTrackingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void theInterstitialLoadedAtStartShowsAndANewOneIsRequestedWhenItCloses() {
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        TestSupport.idle();
        ShadowLog.clear();

        activity.showInterstitialAd();
        // The first show logs four AdMob actions in this order: opened, closed, a new ad loaded,
        // then show.
        assertEquals(Arrays.asList("onAdOpened", "onAdClosed", "onAdLoaded", "show"), adHits());

        activity.showInterstitialAd();
        // A second show adds four more, 8 in all, and the last one is show again.
        assertEquals(8, adHits().size());
        assertEquals("show", adHits().get(7));
    }

    @Test
    public void aDebuggableBuildSendsNoEventsToTheTracker() {
        // The flag is set before the activity is built; it is the same flag that Util.inDebugMode
        // tests.
        TestSupport.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        TestSupport.idle();
        ShadowLog.clear();

        activity.showInterstitialAd();
        // No AdMob entries reach Analytics, while four entries are still logged under the
        // trackAction tag.
        assertEquals(0, adHits().size());
        assertEquals(4, ShadowLog.getLogsForTag("trackAction").size());
    }

    /** The actions of the AdMob events the tracker stand-in received. */
    private static List<String> adHits() {
        List<String> actions = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains("category=AdMob")) {
                // The greedy regex keeps only the text after the last "action=" up to a comma or
                // closing brace, e.g. "{category=AdMob, action=show, label=x}" gives "show".
                actions.add(item.msg.replaceAll(".*action=([^,}]*).*", "$1"));
            }
        }
        return actions;
    }
}
