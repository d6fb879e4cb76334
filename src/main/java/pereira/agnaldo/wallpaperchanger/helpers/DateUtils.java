/*
 * Converts between Date values and text, measures gaps between instants, and rounds or formats
 * times. The parser picks a pattern from the text itself (dashes, slashes, a 'T', or else epoch
 * milliseconds) and returns null rather than throwing, and deserialize reuses it for Gson.
 * Formatting defaults to the US locale, times follow the device time zone, and formatters and
 * calendars are created per call, so none is shared between threads.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils implements JsonDeserializer<Object> {

    public static final String FORMAT_TIME = "HH:mm";
    public static final String FORMAT_DATETIME_DEFAULT_EN = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATETIME_DEFAULT_EN_T = "yyyy-MM-dd'T'HH:mm:ss";

    private static final String FORMAT_DATE_WITH_MONTH = "dd MMM yyyy";

    private static final String FORMAT_DATETIME_SLASH_EN = "yyyy/MM/dd HH:mm:ss";
    private static final String FORMAT_DATETIME_SLASH_EN_T = "yyyy/MM/dd'T'HH:mm:ss";

    @Override
    @SuppressLint("UseValueOf")
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Text that fits no pattern yields null instead of a JsonParseException, while a JSON
        // object or array makes getAsJsonPrimitive throw.
        return parseStringToDate(json.getAsJsonPrimitive().getAsString());
    }

    public static Date getNow() {
        // The Calendar round trip keeps the same instant, so the result is simply the current
        // system time.
        Date now = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        return calendar.getTime();
    }

    public static Date parseStringToDate(String dateInString, String format) {

        Date date = null;

        try {

            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            // SimpleDateFormat parses from the start and ignores trailing text, so fractional
            // seconds are dropped; a null input or bad pattern is printed and gives null.
            date = formatter.parse(dateInString);

        } catch (Exception error) {
            error.printStackTrace();
        }
        return date;
    }

    public static Date parseStringToDate(String dateInString) {

        Date date = null;

        try {

            if (!TextUtils.isEmpty(dateInString)) {

                // The dash test runs first, so a negative epoch value such as "-1000" goes to the
                // date pattern, fails and returns null.
                if (dateInString.contains("-")) {
                    date = parseStringToDate(dateInString, dateInString.contains("T") ? FORMAT_DATETIME_DEFAULT_EN_T : FORMAT_DATETIME_DEFAULT_EN);
                }
                else if (dateInString.contains("/")) {
                    date = parseStringToDate(dateInString, dateInString.contains("T") ? FORMAT_DATETIME_SLASH_EN_T : FORMAT_DATETIME_SLASH_EN);
                }
                else {
                    // Text with no dash or slash is read as epoch milliseconds, so "1500" is 1.5
                    // seconds after the epoch; non-numeric text gives null.
                    date = new Date(Long.parseLong(dateInString));
                }
            }

        } catch (Exception error) {
            error.printStackTrace();
        }
        return date;
    }

    public static String parseDateToString(Date date) {
        return parseDateToString(date, FORMAT_DATETIME_DEFAULT_EN);
    }

    public static String parseDateToString(Date date, String format) {

        // A null date, or a pattern SimpleDateFormat rejects, returns null rather than an empty
        // string.
        if (date != null) {
            try {

                DateFormat df = new SimpleDateFormat(format, Locale.US);
                return df.format(date.getTime());

            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        return null;
    }

    public static String parseDateToString(Date date, String format, Locale locale) {

        if (date != null) {
            try {

                DateFormat df = new SimpleDateFormat(format, locale);
                return df.format(date.getTime());

            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        return null;
    }

    public static void setRelativeTimeSpanOnView(TextView holder, Date date) {
        if (holder != null) {
            if (date != null) {
                holder.setText(getRelativeTimeSpan(date));
            }
            else {
                // A null date blanks the view instead of leaving its old text.
                holder.setText("");
            }
        }
    }

    public static CharSequence getRelativeTimeSpan(Date date) {
        // The date must be non-null; gaps under a minute are shown in seconds because the minimum
        // resolution is SECOND_IN_MILLIS.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    public static int getDiffInSeconds(Date firstDate, Date secondDate) {
        Calendar calendar_one = Calendar.getInstance();
        calendar_one.setTime(firstDate);

        Calendar calendar_two = Calendar.getInstance();
        calendar_two.setTime(secondDate);

        return getDiffInSeconds(calendar_one, calendar_two);
    }

    public static int getDiffInSeconds(Calendar firstDate, Calendar secondDate) {
        // Integer division truncates toward zero: 2500 ms apart gives 2, and when secondDate is
        // earlier, -2500 ms gives -2.
        return (int) ((secondDate.getTimeInMillis() - firstDate.getTimeInMillis()) / (1000));
    }

    public static int getDiffInMinutes(Calendar firstDate, Calendar secondDate) {
        // Rounds up: 61 seconds is 1.017 minutes and becomes 2, while -61 seconds becomes -1
        // because ceil moves toward positive infinity.
        return (int) Math.ceil(((float) (secondDate.getTimeInMillis() - firstDate.getTimeInMillis()) / 1000f) / 60f);
    }

    // Rounding off to nearest whole minute
    static Date getNearestWholeMinute(Date d) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        // Seconds from 30 up carry into the next minute: 10:15:42 becomes 10:16:00 and 10:15:29
        // becomes 10:15:00, with milliseconds kept.
        if (c.get(Calendar.SECOND) >= 30) {
            c.add(Calendar.MINUTE, 1);
        }
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    // Rounding off to nearest whole hour
    public static Date getNearestWholeHour(Date d) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        // Same half-up rule on minutes: 09:45:20 becomes 10:00:00 and 09:29:59 becomes 09:00:00.
        if (c.get(Calendar.MINUTE) >= 30) {
            c.add(Calendar.HOUR, 1);
        }
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    public static String formatMinutesTime(int duration) {
        // duration is in seconds and minutes never wrap into hours: 125 gives "02:05" and 3725
        // gives "62:05".
        int minutes = duration / 60;
        int seconds = duration % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Truncates a date to local midnight of the same day.
     */
    private static Date getDate(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }
    //true se o primeiro param é mais recente que o segundo
    public static boolean isAfter(Date firstDate, Date secondDate) {
        // A null on either side returns false, and equal instants also return false because after
        // is strict.
        if (firstDate == null || secondDate == null) {
            return false;
        }
        Calendar fisrt = Calendar.getInstance();
        fisrt.setTime(firstDate);
        Calendar second = Calendar.getInstance();
        second.setTime(secondDate);
        return fisrt.after(second);
    }
}
