/*
 * Base for services that run a job on each start and keep themselves going on a timer. Each start
 * command hands its intent to a serial background task, which calls the subclass's doInBackground.
 * If that run came from the alarm, or no alarm is pending, the task then sets one exact wake-up
 * alarm period milliseconds ahead that restarts the same service class with a flag extra.
 * Clearing, checking and setting all build the PendingIntent from the same request code and class,
 * so they address the same alarm.
 */
package pereira.agnaldo.wallpaperchanger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;

@EService
public abstract class BaseService extends Service {

    private static final String FROM_SCHEDULE_REPEAT = "FromScheduleRepeat";

    private static final int REQUEST_SCHEDULE_REPEAT = 65985;
    /**
     * Delay between runs in milliseconds; 600000 is ten minutes.
     */
    private long period = 600000L;

    public abstract void doInBackground(Intent intent, boolean fromScheduleRepeat);

    public void setPeriod(long period) {
        this.period = period;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        processStartCommand(intent);
        // START_STICKY asks the system to restart the service after it is killed, then with a null
        // intent, which processStartCommand treats as not coming from the alarm.
        return START_STICKY;
    }

    /**
     * The serial key makes these calls run one after another, never overlapping.
     */
    @Background(serial = "doInBackground")
    protected void processStartCommand(Intent intent) {

        boolean fromScheduleRepeat = intent != null && intent.hasExtra(FROM_SCHEDULE_REPEAT)
                && intent.getBooleanExtra(FROM_SCHEDULE_REPEAT, false);

        doInBackground(intent, fromScheduleRepeat);

        // A manual start while an alarm is pending leaves that alarm alone, so it does not push
        // the next run back.
        if (fromScheduleRepeat || !isRepeatScheduled()) {
            scheduleNewChange();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void scheduleNewChange() {
        try {
            clearScheduleRepeat();

            // For example, started at t ms with the default period, the alarm fires at t + 600000.
            long nextExecution = System.currentTimeMillis() + period;

            Intent intentSchedule = new Intent(this, this.getClass());
            intentSchedule.putExtra(FROM_SCHEDULE_REPEAT, true);
            PendingIntent pendingIntent = PendingIntent.getService(this,
                    REQUEST_SCHEDULE_REPEAT, intentSchedule, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));

            if (alarm != null) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, nextExecution, pendingIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void clearScheduleRepeat() {
        try {
            Intent intent = new Intent(this, this.getClass());
            PendingIntent pendingIntent = PendingIntent.getService(this, REQUEST_SCHEDULE_REPEAT,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.cancel();

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private boolean isRepeatScheduled() {
        // No extra is set here, but PendingIntent matching ignores extras, so this finds the alarm
        // intent built in scheduleNewChange.
        Intent intent = new Intent(this, this.getClass());
        return PendingIntent.getService(this, REQUEST_SCHEDULE_REPEAT,
                intent, PendingIntent.FLAG_NO_CREATE) != null;
    }
}
