/*
 * Pins DateTimeUtils' formatting, parsing and calendar helpers to fixed timestamps. It also checks
 * that the date-time string follows the system 12/24-hour setting and that the month helpers
 * handle out-of-range input.
 */
package com.dradazo.gbrowser.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {
    private static final long DAY = DateTimeUtils.convertDateStrToMillis("2024-03-05");
    /**
     * 825 minutes after DAY, that is 49,500,000 ms, which is 13:45 on that day.
     */
    private static final long AFTERNOON = DAY + (13 * 60 + 45) * 60_000L;

    @Test
    public void formatsAndConverts() {
        assertEquals("2024-03-05 00:00", DateTimeUtils.getTimeStrByFormat(DAY, "yyyy-MM-dd HH:mm"));
        assertArrayEquals(new String[] {"2024-03-05", "13:45"}, DateTimeUtils.getDateString(AFTERNOON));
        assertEquals(13, DateTimeUtils.getHourOfMillis(AFTERNOON));
        assertEquals(45, DateTimeUtils.getMinOfMillis(AFTERNOON));
        // An unparsable date string gives -1 rather than an exception.
        assertEquals(-1, DateTimeUtils.convertDateStrToMillis("not a date"));

        // This call takes Calendar's zero-based month, while maxDayOfMonth and firstDayOfWeek
        // below take 1 for January, so 2 is February there.
        long leapDay = DateTimeUtils.getTimeStampOfYMD(2024, Calendar.FEBRUARY, 29);
        assertArrayEquals(new int[] {2024, Calendar.FEBRUARY, 29}, DateTimeUtils.getYMDOfMillis(leapDay));
        assertEquals(29, DateTimeUtils.getTimeOfMillis(leapDay, Calendar.DATE));
        // A whole number of days since the epoch means the leap-day stamp falls at midnight UTC.
        assertEquals(0, leapDay % 86_400_000L);

        assertEquals(DateTimeUtils.getCurrentTimeByFormat("yyyyMMdd"), DateTimeUtils.getYyyyMMdd());
        long now = System.currentTimeMillis();
        // Compared to the test's own clock with a one-minute tolerance.
        assertEquals(now, DateTimeUtils.getCurrentTimeStamp(), 60_000);
        // The UTC time of day, now modulo 86,400,000 ms, must match within a minute.
        assertEquals(now % 86_400_000L, DateTimeUtils.getTimeOfDayInMillis(), 60_000);
    }

    @Test
    public void followsTheSystem12Or24HourSetting() {
        Context context = RuntimeEnvironment.getApplication();
        // The formatter follows TIME_12_24: with "12" it adds the AM/PM marker and turns 13:45
        // into 01:45.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("2024-03-05 13:45", DateTimeUtils.date2StringAgainstSystemFormat(context, AFTERNOON));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("2024-03-05 01:45 PM", DateTimeUtils.date2StringAgainstSystemFormat(context, AFTERNOON));
    }

    @Test
    public void knowsTheMonths() {
        // 1 March 2024 fell on a Friday.
        assertEquals(Calendar.FRIDAY, DateTimeUtils.firstDayOfWeek(2024, 3));
        assertEquals(29, DateTimeUtils.maxDayOfMonth(2024, 2));
        assertEquals(28, DateTimeUtils.maxDayOfMonth(2023, 2));
        assertEquals(31, DateTimeUtils.maxDayOfMonth(2024, 12));

        // For out-of-range input, firstDayOfWeek answers -1 for year 1899 or month 13, while
        // maxDayOfMonth throws NumberFormatException for year 2101 or month 0.
        assertEquals(-1, DateTimeUtils.firstDayOfWeek(1899, 5));
        assertEquals(-1, DateTimeUtils.firstDayOfWeek(2024, 13));
        assertThrows(NumberFormatException.class, () -> DateTimeUtils.maxDayOfMonth(2101, 5));
        assertThrows(NumberFormatException.class, () -> DateTimeUtils.maxDayOfMonth(2024, 0));
    }
}
