/*
 * Robolectric tests of MainActivity_ with a signed-in user: the tab strip and its titles, moving
 * the pager by tapping a tab, what back does from the settings tab and from the first tab, and the
 * fragment back stack after the activity is recreated. Each test resets shared state, signs in and
 * runs pending work after each step before asserting.
 */
package pereira.agnaldo.wallpaperchanger;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.AlbumsFragment_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.MainFragment_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.SettingsFragment_;
import pereira.agnaldo.wallpaperchanger.component.CustomViewPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Each test runs with this signed-in session already in place.
        TestSupport.signIn("main-token", "Eva");
    }

    @Test
    public void tabsShowAndBackFromSettingsReturnsToAlbums() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.idle();
        // After setup the content container holds MainFragment_, which hosts the tabs.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof MainFragment_);
        // The tab layout's first child is the strip holding one view per tab: albums, explore and
        // settings, in that order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slide_tab_step_by_step)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals(activity.getString(R.string.albuns_upper), ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.explore), ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.setting_upper), ((TextView) strip.getChildAt(2)).getText().toString());

        // Tapping the third tab moves the pager to item 2, whose fragment is SettingsFragment_.
        strip.getChildAt(2).performClick();
        TestSupport.idle();
        ViewPager pager = activity.findViewById(R.id.view_pager_step_by_step);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((CustomViewPagerAdapter) pager.getAdapter()).getItem(2) instanceof SettingsFragment_);

        // The first back from settings returns the pager to item 0 and keeps the activity open;
        // only a second back, from item 0, finishes it.
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTurnKeepsOneMainScreenAndBackLeaves() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        TestSupport.idle();
        // recreate rebuilds the activity as a configuration change does; the back stack must still
        // hold exactly one entry with MainFragment_ and AlbumsFragment_ visible.
        MainActivity_ activity = controller.recreate().get();
        TestSupport.idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(TestSupport.find(activity, MainFragment_.class).isVisible());
        assertTrue(TestSupport.find(activity, AlbumsFragment_.class).isVisible());

        // With one entry, a single back finishes the recreated activity.
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }
}
