/*
 * Calls the week and month helpers of DateUtil with fixed dates and compares the strings that come
 * back. Weeks are checked across the 2024 to 2025 year end. Months are checked for a leap February
 * and for their last day. Day counts are checked across a clock change in one named time zone.
 * That test changes the JVM-wide default time zone, so the zone is saved when each test instance
 * is built and restored after every test.
 */
package com.zenmeno.bracelet.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The week and month bounds that the week and month pages of the sport, sleep and calorie screens query by. */
public class DateUtilTest {
    /**
     * A field initializer captures the zone before any test body runs, so the zone set by the
     * clock-change test cannot leak into other tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void weekRunsSundayToSaturdayAcrossTheYearsEnd() {
        // The Saturday 2025-01-04 maps back to the Sunday of the previous year.
        assertEquals("2024-12-29", DateUtil.getFirstDayOfWeek("yyyy-MM-dd", "2025-01-04"));
        assertEquals("2025-01-04", DateUtil.getLastDayOfWeek("yyyy-MM-dd", "2024-12-29"));
        assertEquals(Arrays.asList("2024-12-29", "2024-12-30", "2024-12-31", "2025-01-01", "2025-01-02", "2025-01-03",
                "2025-01-04"), DateUtil.getAllDaysOfWeek("yyyy-MM-dd", "2025-01-01"));
    }

    @Test
    public void monthHoldsItsOwnDaysOnly() {
        List<String> february = DateUtil.getAllDaysOfMonth("yyyy-MM-dd", "2024-02-29");
        assertEquals(29, february.size());
        assertEquals("2024-02-01", february.get(0));
        assertEquals("2024-02-29", february.get(28));
        // The pattern has a one-digit month, so the month string is parsed with the pattern that
        // comes with it.
        assertEquals(28, DateUtil.getDaysOfMonth("yyyy-M", "2023-2"));
        assertEquals("2024-04-30", DateUtil.getLastDayOfMonth("yyyy-MM-dd", "2024-04-01"));
    }

    @Test
    public void daysBetweenCountWholeDaysOverAClockChange() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // the clocks go forward on 2024-03-31, a day of 23 hours
        assertEquals(2, DateUtil.betweenDate("yyyy-MM-dd", "2024-03-30", "2024-04-01", "dd"));
        // This gives 1, not 2, because the span is one second short of 48 hours.
        assertEquals(1, DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", "2024-03-30 12:00:00", "2024-04-01 11:59:59", "dd"));
    }
}
