/*
 * Stores sport and sleep records for one user id through BraceletSql, then checks which day, week
 * and month each record is summed into around the 2026 year end. The two helpers fill only the
 * fields these sums read. Each test inserts its whole set of records first and then queries by a
 * list of days or by a single day. Records sit just before, inside and just after the tested week,
 * so a wrong boundary shifts a sum by a known amount.
 */
package com.zenmeno.bracelet.db;

import static org.junit.Assert.assertEquals;


import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The day, week (Sunday to Saturday) and month boundaries the step and sleep screens sum over, around the
 * week of 2026-12-27 (a Sunday) to 2027-01-02 (a Saturday), which crosses the year end.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodSumsTest {
    /**
     * Every record built here is filed under this one id, and every query asks for the same id.
     */
    private static final long USER = -1;
    private BraceletSql sql;

    @Before
    public void setUp() {
        // The database object is fetched again for each test rather than kept in a static field.
        sql = BraceletSql.getInstance(RuntimeEnvironment.getApplication());
    }

    private static SportData sport(String start, String end, int steps) {
        SportData sport = new SportData();
        sport.BUserId = USER;
        sport.startTime = start;
        sport.endTime = end;
        // The duration comes from the same start and end strings, using the "ss" unit, so it can
        // never disagree with the times the sums group by.
        sport.durationTime = (int) DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", start, end, "ss");
        sport.stepNum = steps;
        return sport;
    }

    private static SleepData sleep(int type, String belongDate, int minutes) {
        SleepData sleep = new SleepData();
        sleep.BUserId = USER;
        sleep.type = type;
        sleep.belongDate = belongDate;
        // The start time always falls on the belongDate itself, so only belongDate decides which
        // night a record counts for.
        sleep.startTime = belongDate + " 01:00:00";
        sleep.durationTime = minutes;
        return sleep;
    }

    @Test
    public void weeksRunFromSundayToSaturdayAndMonthsHaveTheirOwnLength() {
        // The list starts from a Thursday, so it has to reach back to Sunday 2026-12-27 and
        // forward to Saturday 2027-01-02, across the change of year.
        assertEquals(Arrays.asList("2026-12-27", "2026-12-28", "2026-12-29", "2026-12-30", "2026-12-31", "2027-01-01",
                "2027-01-02"), DateUtil.getAllDaysOfWeek("yyyy-MM-dd", "2026-12-31"));
        // A Sunday is its own first day rather than the end of the week before; the Saturday on
        // the next line is likewise its own last day.
        assertEquals("2027-01-03", DateUtil.getFirstDayOfWeek("yyyy-MM-dd", "2027-01-03"));
        assertEquals("2027-01-02", DateUtil.getLastDayOfWeek("yyyy-MM-dd", "2027-01-02"));
        List<String> leap = DateUtil.getAllDaysOfMonth("yyyy-MM-dd", "2024-02-10");
        // 2024 is a leap year, so February has 29 entries, and index 28 is the 29th.
        assertEquals(29, leap.size());
        assertEquals("2024-02-29", leap.get(28));
        assertEquals(28, DateUtil.getAllDaysOfMonth("yyyy-MM-dd", "2026-02-01").size());
        // the month arrows step from the 31st into a short month, not past it
        assertEquals("2026-02-28", DateUtil.addDate("yyyy-MM-dd", "2026-01-31", "MM", 1));
        // There is one entry per hour, so index 23 is the last hour of the day.
        assertEquals("2026-12-31 23:00:00", DateUtil.getAllHourOfDay("yyyy-MM-dd", "2026-12-31").get(23));
        // a week title is no day: the heart-rate screen reads one back from it
        assertEquals("", DateUtil.changeTime("yyyy-MM-dd", "yyyy-MM-dd", "12/27-01/02"));
    }

    @Test
    public void stepsAreSummedByTheDayTheyEndOnWithinTheWeekAndMonth() {
        sql.insertSport(Arrays.asList(
                sport("2026-12-26 22:00:00", "2026-12-26 22:30:00", 1000),
                sport("2026-12-27 00:05:00", "2026-12-27 00:35:00", 500),
                sport("2026-12-31 10:00:00", "2026-12-31 10:30:00", 2000),
                sport("2027-01-02 23:20:00", "2027-01-02 23:50:00", 3000),
                sport("2027-01-03 09:00:00", "2027-01-03 09:30:00", 4000)));

        // the week bars
        List<CalorieMileageSummaryInfo> week = sql.getCalorieMileageByDays(USER,
                DateUtil.getAllDaysOfWeek("yyyy-MM-dd", "2026-12-31"));
        int[] steps = new int[7];
        for (int i = 0; i < 7; i++) {
            steps[i] = week.get(i).totalStep;
        }
        // Sunday gets 500, because the 00:05 walk ends on the 27th. The walk ending 2026-12-26
        // belongs to the week before, and the one ending 2027-01-03 to the week after, so neither
        // adds to these bars.
        assertEquals("[500, 0, 0, 0, 2000, 0, 3000]", Arrays.toString(steps));

        // the totals, from any day of the week
        for (String day : new String[]{"2026-12-27", "2026-12-31", "2027-01-02"}) {
            CalorieMileageExtendInfo info = sql.getCalorieMileageExtendByDay(USER, day);
            // The week sum is 500 + 2000 + 3000 = 5500 whichever day of the week is asked, and the
            // largest day is Saturday's 3000.
            assertEquals(day, 5500, info.sumStepOfWeek);
            assertEquals(day, 3000, info.maxStepOfWeek);
        }
        CalorieMileageExtendInfo newYear = sql.getCalorieMileageExtendByDay(USER, "2027-01-03");
        assertEquals(4000, newYear.sumStepOfDay);
        assertEquals(4000, newYear.sumStepOfWeek);
        // January so far holds Saturday's 3000 and Sunday's 4000, so the month is 7000 even though
        // the week holds only 4000.
        assertEquals(7000, newYear.sumStepOfMonth);
        // December holds 1000 + 500 + 2000 = 3500; the walk on 2027-01-02 falls in January.
        assertEquals(3500, sql.getCalorieMileageExtendByDay(USER, "2026-12-31").sumStepOfMonth);
        // Only the walk that ends on the 27th is listed; the walk that ends late on the 26th is
        // not.
        assertEquals(1, sql.getSportsByDay(USER, "2026-12-27").size());
    }

    @Test
    public void sleepIsSummedByTheNightItBelongsTo() {
        sql.insertSleep(new ArrayList<>(Arrays.asList(
                sleep(1, "2026-12-26", 60),
                sleep(1, "2026-12-27", 90),
                sleep(0, "2026-12-27", 300),
                sleep(2, "2026-12-27", 30),
                sleep(0, "2027-01-02", 400),
                sleep(0, "2027-01-03", 500))));

        // awake time is no sleep
        assertEquals(390 + 400, sql.getSumSleepsByDays(USER, "2026-12-27", "2027-01-02", 0));
        // Asked from the Sunday, the week comes back with Saturday at index 0 and Sunday at index
        // 6.
        List<SleepSummaryInfo> week = sql.getSleepsByDays(RuntimeEnvironment.getApplication(), USER, "2026-12-27", 7, 2, 0);
        // newest first, each day under its own weekday
        assertEquals("2027-01-02", week.get(0).belongDate);
        assertEquals("Sat", week.get(0).timeshow);
        assertEquals(400, week.get(0).lightSleepTime);
        assertEquals("2026-12-27", week.get(6).belongDate);
        assertEquals("Sun", week.get(6).timeshow);
        // On Sunday the type-1 record is read as deep sleep and the type-0 record as light sleep;
        // the type-2 record appears in neither.
        assertEquals(90, week.get(6).deepSleepTime);
        assertEquals(300, week.get(6).lightSleepTime);
    }
}
