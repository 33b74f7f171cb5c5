/*
 * Formats millisecond timestamps as year, full date and weekday-time strings, and durations as
 * minutes and seconds. The three formatters and one Date are shared statically, so each call sets
 * the Date and formats while holding the Date's monitor; the locale is the default captured when
 * the class loads.
 */
package app.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("LLLL dd, yyyy", Locale.getDefault());
    private static SimpleDateFormat weekTimeFormat = new SimpleDateFormat("EEEE, HH:mm, a", Locale.getDefault());
    private static Date sharedDate = new Date();

    /**
     * DAY_IN_MILLIS is a long, so the product is computed in long arithmetic; daysAgo(2) is now
     * minus 172,800,000 ms.
     */
    public static long daysAgo(int daysAgo) {
        return System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS;
    }

    public static String formatDate(long timeInMillis) {
        String result = null;
        synchronized (sharedDate) {
            sharedDate.setTime(timeInMillis);
            result = dateFormat.format(sharedDate);
        }

        return result;
    }

    public static String formatWeekTime(long timeInMillis) {
        String result = null;

        synchronized (sharedDate) {
            sharedDate.setTime(timeInMillis);
            result = weekTimeFormat.format(sharedDate);
        }

        return result;
    }

    /**
     * Fractions of a second are truncated and minutes are not capped at 59. Example: 125,000 ms is
     * 125 s, giving 02:05; 3,725,000 ms gives 62:05.
     */
    public static String formatDuration(long duration) {
        StringBuilder result = new StringBuilder();
        // -1 stands for a missing duration
        if (duration != -1L) {
            int seconds = (int) (duration / 1000);
            int m = seconds / 60;
            int s = seconds % 60;
            if (m >= 0 && m < 10) {
                result.append("0");
            }
            result.append(m);
            result.append(":");
            if (s >= 0 && s < 10) {
                result.append("0");
            }
            result.append(s);
        } else {
            result.append("00:00");
        }
        return result.toString();
    }

    public static String formatYear(long timeInMillis) {
        String result = null;

        synchronized (sharedDate) {
            sharedDate.setTime(timeInMillis);
            result = yearFormat.format(sharedDate);
        }

        return result;
    }
}
