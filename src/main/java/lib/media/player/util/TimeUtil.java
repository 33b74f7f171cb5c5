package lib.media.player.util;

import java.util.Locale;

/** Play times as text: "mm:ss", or "HH:mm:ss" for an hour or more. */
public final class TimeUtil {
    private static final String FORMAT_MINUTES = "%02d:%02d";
    private static final String FORMAT_HOURS = "%02d:%02d:%02d";

    private TimeUtil() {
    }

    /** The format for every time of an item that lasts duration ms. */
    public static String getFormat(int duration) {
        return duration >= 3600000 ? FORMAT_HOURS : FORMAT_MINUTES;
    }

    public static String formatTime(int time, String format) {
        int seconds = Math.max(time, 0) / 1000;
        if (FORMAT_HOURS.equals(format)) {
            return String.format(Locale.US, format, seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, format, seconds / 60, seconds % 60);
    }
}
