/*
 * Runs a wallpaper slideshow from the album whose uuid is in the "PlayAlbum" preference. Each
 * start with a signed-in user and an album set calls searchNextWallpaper, which picks the next
 * wallpaper in order or at random and sets it. It then schedules one exact alarm that starts the
 * service again after a fixed or random delay, so each change schedules the next. The alarm's
 * PendingIntent is keyed by REQUEST_CHANGE and the service class, and isNewChangeScheduled and
 * clearScheduleNewChange find it by that key. On destroy the service asks for a restart by
 * broadcast while playback is on; otherwise it cancels the alarm and restores the original
 * wallpaper.
 */
package pereira.agnaldo.wallpaperchanger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.activity.fragment.SettingsFragment;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;
import pereira.agnaldo.wallpaperchanger.helpers.PermissionsUtil;
import pereira.agnaldo.wallpaperchanger.helpers.PrefUtil;
import pereira.agnaldo.wallpaperchanger.helpers.Util;

@SuppressWarnings("ALL")
@EService
public class WallpaperChangerService extends BaseService {

    /**
     * This extra is put on alarm intents so that doInBackground knows the start came from the
     * schedule.
     */
    public static final String CHANGE_FROM_SCHEDULE_EXTRA = "ChangeFromSchedule";
    public static final String RESTART_PRESENTATION = "restartPresentation";

    private static final String ACTION_RESTART_SERVICE = "pereira.agnaldo.wallpaperchanger.RestartService";
    /**
     * The same request code and target class are used to create, find and cancel the alarm
     * PendingIntent, so all three refer to one object.
     */
    private static final int REQUEST_CHANGE = 65984;
    private static final String BACKGROUND_SERIAL = "backgroundSerialService";

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void doInBackground(Intent intent, boolean repeat) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            String playAlbum = PrefUtil.getStringPreference(this, "PlayAlbum");

            if (StringUtils.isNotEmpty(playAlbum)) {

                // A scheduled or restart start first cancels the pending alarm. A fired alarm's
                // PendingIntent still exists, and isNewChangeScheduled would then make
                // searchNextWallpaper return without a change. Starts without these extras keep
                // the schedule.
                if((intent.hasExtra(RESTART_PRESENTATION) && intent.getBooleanExtra(RESTART_PRESENTATION,false)) ||
                        (intent.hasExtra(CHANGE_FROM_SCHEDULE_EXTRA) && intent.getBooleanExtra(CHANGE_FROM_SCHEDULE_EXTRA,false))){
                    clearScheduleNewChange();
                }

                searchNextWallpaper(playAlbum);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // With a signed-in user, a user record and an album playing, the service asks for a
            // restart and the alarm stays. Otherwise playback is over, so the alarm is cancelled
            // and the original wallpaper is put back.
            if (FirebaseAuth.getInstance().getCurrentUser() != null && DAOUser.getMyUser() != null
                        && StringUtils.isNotEmpty(PrefUtil.getStringPreference(this, "PlayAlbum"))) {
                sendBroadcast(new Intent(ACTION_RESTART_SERVICE));

            } else {

                clearScheduleNewChange();
                restoreOriginalWallpaper();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on the background queue named by BACKGROUND_SERIAL, so restores run one at a time.
     */
    @Background(serial = BACKGROUND_SERIAL)
    protected void restoreOriginalWallpaper() {

        Util.restoreOriginalWallpaper(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Removing the app's task from the recent list also asks for a restart.
        sendBroadcast(new Intent(ACTION_RESTART_SERVICE));
    }

    protected void searchNextWallpaper(String playAlbum) {

        try {

            // Without external storage access the files cannot be read, so nothing changes and no
            // alarm is set.
            if (!PermissionsUtil.isReadAndWriteExternalPermitted(this)) {
                return;
            }

            // A pending alarm means a change is already due, so an extra start neither changes
            // early nor adds alarms.
            if (isNewChangeScheduled()) {
                return;
            }

            Album album = DAOAlbum.getByUid(playAlbum);

            if (album != null) {
                List<Wallpaper> wallpapers = album.getWallpapers();

                if (CollectionUtils.isNotEmpty(wallpapers)) {

                    Wallpaper wallpaper;

                    String wallpaperShowingUuid = PrefUtil.getStringPreference(this, "WallpaperShowing");
                    wallpaper = DAOWallpaper.getByUid(wallpaperShowingUuid);
                    Wallpaper newWallpaper;

                    if (PrefUtil.getBooleanPreference(this, "randomOrder")) {
                        newWallpaper = Util.getRandom(wallpapers);
                    } else {
                        int indexOf = -1;

                        if (wallpaper != null) {
                            indexOf = wallpapers.indexOf(wallpaper);
                        }
                        // The index wraps to 0 after the last wallpaper. It also starts at 0 when
                        // no wallpaper is shown yet, or the shown one is missing from the list and
                        // indexOf gives -1. For example, with 3 wallpapers, index 2 gives 0.
                        newWallpaper = wallpapers.get(indexOf < (wallpapers.size() - 1) && indexOf >= 0 ? indexOf + 1 : 0);
                    }

                    // The uuid is stored after setWallpaper returns. setWallpaper catches its own
                    // errors, so the order moves on even if setting failed.
                    setWallpaper(newWallpaper);

                    PrefUtil.setPreference(this, "WallpaperShowing", newWallpaper.getUuid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected void setWallpaper(Wallpaper wallpaper) {


        try {

            // Rechecks that an album is still playing, since playback may have stopped after the
            // search began.
            if (StringUtils.isNotEmpty(PrefUtil.getStringPreference(this, "PlayAlbum"))) {

                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                File file = new File(wallpaper.getWallpaperPath());

                if (file.exists()) {

                    int deviceWidth = Util.getWidthOfScrern(this);
                    int deviceHeight = Util.getHeightOfScrern(this);

                    Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(file.getAbsolutePath(), deviceWidth, deviceHeight, true);

                    wallpaperManager.setBitmap(bitmap);
                    // The bitmap is recycled right after setBitmap to release its pixel memory.
                    bitmap.recycle();
                }

                // The next change is scheduled even when the file is missing, so the slideshow
                // goes on at the next alarm.
                scheduleNewChange(getNextTimeToChange());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void scheduleNewChange(long milliSeconds) {

        try {
            if (StringUtils.isNotEmpty(PrefUtil.getStringPreference(this, "PlayAlbum"))) {

                // The alarm takes an absolute wall-clock time; a delay of 900000 ms fires 15
                // minutes from now.
                long firstMillis = System.currentTimeMillis() + milliSeconds;

                Intent intentSchedule = new Intent(this, WallpaperChangerService_.class);
                intentSchedule.putExtra(CHANGE_FROM_SCHEDULE_EXTRA, true);

                // FLAG_UPDATE_CURRENT keeps the one PendingIntent and puts the schedule extra on
                // it.
                PendingIntent pendingIntent = PendingIntent.getService(this,
                        REQUEST_CHANGE, intentSchedule, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);

                if(alarm != null) {
                    // RTC_WAKEUP wakes the device. setExact fires once, so only the next change
                    // sets the next alarm.
                    alarm.setExact(AlarmManager.RTC_WAKEUP, firstMillis, pendingIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void clearScheduleNewChange() {

        try {

            // PendingIntent matching ignores extras, so this intent without the schedule extra
            // still finds the alarm's PendingIntent.
            Intent intent = new Intent(this, WallpaperChangerService_.class);

            PendingIntent pendingIntent = PendingIntent.getService(this,
                    REQUEST_CHANGE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling the PendingIntent makes the FLAG_NO_CREATE lookup stop finding it, and
            // the AlarmManager cancel removes the alarm that uses it.
            pendingIntent.cancel();

            AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

            if(alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private boolean isNewChangeScheduled() {
        Intent intent = new Intent(this, WallpaperChangerService_.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching,
        // uncancelled one exists.
        return PendingIntent.getService(this, REQUEST_CHANGE, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private long getNextTimeToChange() {

        long delayMillis;

        // A fixed interval is the default when the preference is unset. For example, fixedTime 5
        // with type 2 gives 5 hours, 18000000 ms.
        if (PrefUtil.getBooleanPreference(this, "intervalFixed", true)) {
            delayMillis = getTimeMultiplicationFactor(PrefUtil.getIntPreference(this, "fixedTime", SettingsFragment.MIN_TIME_DEFAULT),
                    PrefUtil.getIntPreference(this, "fixedTimeType", SettingsFragment.POSITION_TIME_TYPE_DEFAULT));
        } else {

            long timeFrom = getTimeMultiplicationFactor(PrefUtil.getIntPreference(this, "randomTimeFrom", SettingsFragment.MIN_TIME_DEFAULT),
                    PrefUtil.getIntPreference(this, "randomTimeFromType", SettingsFragment.POSITION_TIME_TYPE_DEFAULT));

            long timeTo = getTimeMultiplicationFactor(PrefUtil.getIntPreference(this, "randomTimeTo", SettingsFragment.MAX_TIME_DEFAULT),
                    PrefUtil.getIntPreference(this, "randomTimeToType", SettingsFragment.POSITION_TIME_TYPE_DEFAULT));

            // random interval between timeFrom and timeTo, both inclusive
            Random rand = new Random();
            // With 15 and 30 minutes this gives 900000 plus 0 to 900000, in longs so that days do
            // not overflow. If timeTo is below timeFrom, the result is timeFrom.
            delayMillis = (long) (rand.nextDouble() * (Math.max(timeTo - timeFrom, 0L) + 1)) + timeFrom;
        }

        return delayMillis;
    }

    // time types: 0 seconds, 1 minutes, 2 hours, 3 days
    private long getTimeMultiplicationFactor(int time,int timeType){

        long millis;
        // The 1000L makes the product a long, so large values do not overflow an int: 30 days
        // gives 2592000000 ms, beyond the int range. Unknown types fall through to minutes.
        switch (timeType) {
            case 0:
                millis = time * 1000L;
                break;

            case 2:
                millis = time * 1000L * 60 * 60;
                break;

            case 3:
                millis = time * 1000L * 60 * 60 * 24;
                break;

            case 1:
            default:
                millis = time * 1000L * 60;
        }

        return millis;
    }
}
