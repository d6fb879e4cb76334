/*
 * Robolectric tests of playing an album. setUp stores three pictures as an album of the signed-in
 * user; the play button in AlbumsFragment_ stores the album under "PlayAlbum" and starts
 * WallpaperChangerService_, which sets a wallpaper, records it under "WallpaperShowing" and
 * schedules the next change as an alarm whose intent carries "ChangeFromSchedule". runService
 * starts the service as the system would and measures the window in which the scheduled delay
 * lies, assertDelay checks that window, changeAlarm finds the change alarm, and
 * ShadowWallpaperManager records the description of the last bitmap set on the device.
 */
package pereira.agnaldo.wallpaperchanger;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.activity.MainActivity_;
import pereira.agnaldo.wallpaperchanger.activity.fragment.AlbumsFragment_;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.PrefUtil;
import pereira.agnaldo.wallpaperchanger.service.WallpaperChangerService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play / stop of an album and the changer service it starts. Robolectric 4.18.1's own wallpaper
 * shadow cannot load on SDK 35 (it names android.app.wallpaper.WallpaperDescription, an SDK 36
 * class), so the device's wallpaper manager is a small shadow that keeps the bitmap set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PresentationTest.ShadowWallpaperManager.class)
public class PresentationTest {

    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperManager {
        /**
         * volatile because the service sets the wallpaper from its background work while the test
         * thread reads this field.
         */
        static volatile String shown;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            shown = shadowOf(bitmap).getDescription();
            return 1;
        }

        @Resetter
        public static void reset() {
            shown = null;
        }
    }

    /**
     * One picture is written per colour, so the album gets three wallpapers with different
     * content.
     */
    private static final int[] COLOURS = {0xFF0000, 0x00FF00, 0x0000FF};

    /**
     * delayFrom and delayTo bound the delay of the last scheduled change as measured by
     * runService: the shortest and longest it can be.
     */
    private long delayFrom;
    private long delayTo;
    private Album album;
    private final List<Wallpaper> wallpapers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("token", "Ana");
        TestSupport.grantStorage();
        File[] pictures = new File[COLOURS.length];
        for (int i = 0; i < COLOURS.length; i++) {
            pictures[i] = TestSupport.writeImage(new File(TestSupport.app().getFilesDir(), "wp" + i + ".jpg"), COLOURS[i]);
        }
        // The author uid is the stored user's, so the album belongs to the signed-in user.
        album = TestSupport.storeAlbum("Beach", DAOUser.getMyUser().getUid(), "Ana", pictures);
        wallpapers.addAll(album.getWallpapers());
        // Starts made during setUp are cleared, so getNextStartedService returns only starts
        // caused by the test.
        shadowOf(TestSupport.app()).clearStartedServices();
    }

    @Test
    public void playStartsThePresentationAndStopEndsIt() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View albums = TestSupport.find(activity, AlbumsFragment_.class).getView();
        RecyclerView list = albums.findViewById(R.id.simple_recycle_view_id);
        // The list fills asynchronously; the test waits until the adapter is set and exactly the
        // one album is shown.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.play_stop).performClick();
        TestSupport.idle();
        // Play stores the album uuid under "PlayAlbum" and swaps the row's icon to stop.
        assertEquals(album.getUuid(), PrefUtil.getStringPreference(activity, "PlayAlbum"));
        ImageView icon = list.getChildAt(0).findViewById(R.id.ic_play_stop);
        assertEquals(R.drawable.ic_stop, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Intent start = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(WallpaperChangerService_.class.getName(), start.getComponent().getClassName());
        // The start the button sends carries restartPresentation true, the same intent restart()
        // builds.
        assertTrue(start.getBooleanExtra("restartPresentation", false));

        runService(start);
        assertEquals(wallpapers.get(0).getUuid(), PrefUtil.getStringPreference(activity, "WallpaperShowing"));
        assertShown(wallpapers.get(0));
        // With no interval settings stored, the next change is 15 minutes away: 900000 ms.
        assertDelay(15 * 60 * 1000L, 15 * 60 * 1000L);

        list.getChildAt(0).findViewById(R.id.play_stop).performClick();
        TestSupport.idle();
        // Tapping again clears "PlayAlbum" and the icon returns to play.
        assertNull(PrefUtil.getStringPreference(activity, "PlayAlbum"));
        icon = list.getChildAt(0).findViewById(R.id.ic_play_stop);
        assertEquals(R.drawable.ic_play_arrow, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theScheduledChangeSetsTheNextAndWrapsToTheFirst() throws Exception {
        PrefUtil.setPreference(TestSupport.app(), "PlayAlbum", album.getUuid());
        runService(restart());
        // Each run of the scheduled intent advances one wallpaper: from 0 to 1, then to 2.
        runService(shadowOf(changeAlarm().operation).getSavedIntent());
        assertEquals(wallpapers.get(1).getUuid(), PrefUtil.getStringPreference(TestSupport.app(), "WallpaperShowing"));
        runService(shadowOf(changeAlarm().operation).getSavedIntent());
        assertEquals(wallpapers.get(2).getUuid(), PrefUtil.getStringPreference(TestSupport.app(), "WallpaperShowing"));
        // The intent the alarm would fire carries ChangeFromSchedule true; running it after the
        // last wallpaper wraps back to the first.
        Intent fired = shadowOf(changeAlarm().operation).getSavedIntent();
        assertTrue(fired.getBooleanExtra("ChangeFromSchedule", false));
        runService(fired);
        assertEquals(wallpapers.get(0).getUuid(), PrefUtil.getStringPreference(TestSupport.app(), "WallpaperShowing"));
        assertShown(wallpapers.get(0));
    }

    @Test
    public void randomOrderPicksAWallpaperOfTheAlbum() throws Exception {
        PrefUtil.setPreference(TestSupport.app(), "PlayAlbum", album.getUuid());
        PrefUtil.setPreference(TestSupport.app(), "randomOrder", true);
        runService(restart());
        String showing = PrefUtil.getStringPreference(TestSupport.app(), "WallpaperShowing");
        // The pick is random, so the test only checks that the shown wallpaper belongs to the
        // album.
        assertTrue(wallpapers.contains(DAOWallpaper.getByUid(showing)));
    }

    /** Units: 0 seconds, 1 minutes, 2 hours, 3 days; random mode stays within from..to. */
    @Test
    public void theNextChangeFollowsTheIntervalSettings() throws Exception {
        PrefUtil.setPreference(TestSupport.app(), "PlayAlbum", album.getUuid());
        // Milliseconds per unit type 0 to 3; a fixed time of 2 gives delays of 2000, 120000,
        // 7200000 and 172800000 ms.
        long[] unitMs = {1000L, 60000L, 3600000L, 86400000L};
        for (int type = 0; type < unitMs.length; type++) {
            PrefUtil.setPreference(TestSupport.app(), "fixedTime", 2);
            PrefUtil.setPreference(TestSupport.app(), "fixedTimeType", type);
            // Each restart reads the settings written just before it and schedules anew.
            runService(restart());
            assertDelay(2 * unitMs[type], 2 * unitMs[type]);
        }

        // With intervalFixed false, the delay is drawn from 10 to 12 seconds, so each of five runs
        // must lie within 10000..12000 ms.
        PrefUtil.setPreference(TestSupport.app(), "intervalFixed", false);
        PrefUtil.setPreference(TestSupport.app(), "randomTimeFrom", 10);
        PrefUtil.setPreference(TestSupport.app(), "randomTimeFromType", 0);
        PrefUtil.setPreference(TestSupport.app(), "randomTimeTo", 12);
        PrefUtil.setPreference(TestSupport.app(), "randomTimeToType", 0);
        for (int i = 0; i < 5; i++) {
            runService(restart());
            assertDelay(10000, 12000);
        }
    }

    @Test
    public void destroyedItRestartsWhilePlayingAndClearsTheScheduleOtherwise() throws Exception {
        PrefUtil.setPreference(TestSupport.app(), "PlayAlbum", album.getUuid());
        Intent start = restart();
        // Destroyed while "PlayAlbum" is set, the service keeps its change alarm and is started
        // again.
        runService(start).destroy();
        TestSupport.idle();
        assertNotNull(changeAlarm());
        Intent restarted = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(WallpaperChangerService_.class.getName(), restarted.getComponent().getClassName());

        ServiceController<WallpaperChangerService_> service = runService(start);
        // Once "PlayAlbum" is cleared, destroying the service removes the change alarm.
        PrefUtil.setNullPreference(TestSupport.app(), "PlayAlbum");
        service.destroy();
        TestSupport.idle();
        assertNull(changeAlarm());
    }

    /** The start the play button sends. */
    private static Intent restart() {
        // get() only builds the intent; runService starts it.
        return WallpaperChangerService_.intent(TestSupport.app()).extra("restartPresentation", true).get();
    }

    /** Starts the service as the system does and waits for the next change it schedules and its work to end. */
    private ServiceController<WallpaperChangerService_> runService(Intent intent) throws Exception {
        // The previous alarm is kept so the wait ends only on an alarm this run scheduled.
        ShadowAlarmManager.ScheduledAlarm old = changeAlarm();
        long start = System.currentTimeMillis();
        ServiceController<WallpaperChangerService_> controller =
                Robolectric.buildService(WallpaperChangerService_.class, intent).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> {
            ShadowAlarmManager.ScheduledAlarm now = changeAlarm();
            // The wait also requires the background work to be done, so its preference writes are
            // visible to the asserts.
            return now != null && now != old && TestSupport.backgroundDone();
        });
        // the change was scheduled between start and now
        long trigger = changeAlarm().getTriggerAtMs();
        // Example: start at 1000 ms, trigger at 901000 ms and the wait ending at 1200 ms give
        // delayFrom 899800 and delayTo 900000.
        delayFrom = trigger - System.currentTimeMillis();
        delayTo = trigger - start;
        return controller;
    }

    /** The delay of the scheduled change lies within min..max. */
    private void assertDelay(long min, long max) {
        // Passes when the measured window overlaps min..max, e.g. 899800..900000 against
        // 900000..900000; the message shows the window.
        assertTrue(delayFrom + ".." + delayTo, delayTo >= min && delayFrom <= max);
    }

    private static ShadowAlarmManager alarms() {
        // The shadow of the app's AlarmManager lists the alarms set through it, with their pending
        // intents.
        return shadowOf((AlarmManager) TestSupport.app().getSystemService(android.content.Context.ALARM_SERVICE));
    }

    /** The pending alarm of the next wallpaper change, or null. */
    private static ShadowAlarmManager.ScheduledAlarm changeAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The change alarm is told apart from other alarms by its ChangeFromSchedule extra;
            // the first match is returned.
            if (intent.hasExtra("ChangeFromSchedule")) {
                return alarm;
            }
        }
        return null;
    }

    /** The bitmap set on the device was decoded from the wallpaper's file. */
    private static void assertShown(Wallpaper wallpaper) {
        String shown = ShadowWallpaperManager.shown;
        // Passes only when a bitmap was set and its description contains the wallpaper's file
        // path.
        assertTrue(shown, shown != null && shown.contains(wallpaper.getWallpaperPath()));
    }
}
