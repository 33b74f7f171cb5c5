/*
 * Checks that formatDuration writes minutes and seconds as mm:ss, that minutes go past 99 without
 * wrapping into hours and that negative input gives 00:00. Also checks that daysAgo(30) lies about
 * 30 days before now.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatUtilsTest {

    @Test
    public void formatsDurationsAsMinutesAndSeconds() {
        assertEquals("02:05", TimeFormatUtils.formatDuration(125000L));
        // 6 000 000 ms is 100 minutes.
        assertEquals("100:00", TimeFormatUtils.formatDuration(6000000L));
        assertEquals("00:00", TimeFormatUtils.formatDuration(-1L));
    }

    @Test
    public void daysAgoDoesNotOverflowInt() {
        long diff = System.currentTimeMillis() - TimeFormatUtils.daysAgo(30);
        // 30 days is 2 592 000 000 ms, more than Integer.MAX_VALUE, so an int product would
        // overflow; one second of slack is allowed.
        assertTrue(Math.abs(diff - 30 * DateUtils.DAY_IN_MILLIS) < 1000);
    }
}
