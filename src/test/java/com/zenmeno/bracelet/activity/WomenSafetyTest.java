package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.CalendarWomenGridViewAdapter;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.WomenSafePeriod;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.SafePeriodUtil;

import devices.BraceletStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The women's safe-period calendar, from the S3 main page of a woman whose band is bound. */
@RunWith(RobolectricTestRunner.class)
public class WomenSafetyTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private StubServer server;
    private BraceletStandIn band;
    private UserInfo user;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        band = new BraceletStandIn(Host.app(), ADDRESS, "S3");
        user = Host.s3User(ADDRESS, 0, 30);
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    /** The calendar of a woman whose last period started the given number of days ago. */
    private Activity calendar(int daysAgo) {
        // The date is stored before the launch so the main page and the calendar read the changed
        // user; for example, 40 days back from today.
        user.menstruationDate = DateUtil.addDate("yyyy-MM-dd", DateUtil.getNowTime("yyyy-MM-dd"), "dd", -daysAgo);
        BraceletSql.getInstance(Host.app()).updateUser(user);
        main = Host.follow(Host.launch());
        assertTrue(main instanceof MainBraceletS3Activity);
        Host.idle(3000);
        Host.click(main, R.id.main_page_item_new_female_menstrual);
        Activity calendar = Host.next(main);
        assertTrue(calendar instanceof WomenSafetyActivity);
        return calendar;
    }

    /** Taps the day of the month shown, ticks the box (or none) and confirms; back on the calendar. */
    private static void set(Activity calendar, int day, int box) {
        GridView grid = (GridView) ((ViewGroup) calendar.findViewById(R.id.calendar_viewflipper)).getChildAt(0);
        // Maps a day of the month to a grid cell: day 1 is getStartPositon() - 7, and each later
        // day is one cell further on.
        int position = ((CalendarWomenGridViewAdapter) grid.getAdapter()).getStartPositon() - 7 + day - 1;
        grid.performItemClick(grid, position, position);
        Activity set = Host.next(calendar);
        assertTrue(set instanceof WomenSafeSetActivity);
        if (box != 0) {
            ((CheckBox) set.findViewById(box)).setChecked(true);
        }
        Host.click(set, R.id.compareLayout);
        // A refused entry leaves the set page open with a toast, so the helper goes back to the
        // calendar only when the page closed itself.
        if (set.isFinishing()) {
            Host.back(set, calendar);
        }
    }

    private static int today() {
        // The "d" pattern gives the day of the month, 1 to 31, which set() takes as its day.
        return Integer.parseInt(DateUtil.getNowTime("d"));
    }

    @Test
    public void periodStartedTodayIsStoredShownAndSentToTheBand() {
        Activity calendar = calendar(40);
        // The band's 0xB1 setting is read here as it stands after the launch with a start 40 days
        // back.
        assertArrayEquals(new byte[]{1, 28, 16}, band.setting(0xB1));
        assertEquals(calendar.getString(R.string.safeperiodtype_danger), Host.text(calendar, R.id.safeperiodTxt));

        set(calendar, today(), R.id.startCheckbox);
        assertEquals(calendar.getString(R.string.safeperiodtype_yuejing), Host.text(calendar, R.id.safeperiodTxt));
        assertEquals("28", Host.text(calendar, R.id.safeperiodDayTxt));
        // the unit stands just after the count: "28 days"
        View count = calendar.findViewById(R.id.safeperiodDayTxt);
        ViewGroup row = (ViewGroup) count.getParent();
        assertEquals(row.indexOfChild(count) + 1, row.indexOfChild(calendar.findViewById(R.id.textView)));
        // The period start saved from the calendar is today's date.
        assertEquals(DateUtil.getNowTime("yyyy-MM-dd"), BraceletSql.getInstance(main).getUserInfo(user.userId, 0).menstruationDate);

        calendar.finish();
        Host.back(calendar, main);
        // Once back on the main page the band's 0xB1 setting differs only in its last byte, 28
        // where it was 16.
        assertArrayEquals(new byte[]{1, 28, 28}, band.setting(0xB1));
    }

    @Test
    public void wrongDatesAreRefusedAndNothingIsStored() {
        // A start 20 days back gives a stored state that the refused entries below must leave
        // unchanged.
        Activity calendar = calendar(20);
        set(calendar, today(), 0);
        // Confirming a day with no box ticked is refused with the safe-period cue.
        assertEquals(calendar.getString(R.string.safeperiod_cue), ShadowToast.getTextOfLatestToast());
        set(calendar, today(), R.id.endCheckbox);
        assertEquals(calendar.getString(R.string.safeperiod_endtime_error), ShadowToast.getTextOfLatestToast());
        // The right header button moves the calendar on, so day 1 is tapped in the month now shown
        // and the start there is refused.
        Host.click(calendar, R.id.showHead_right_btn);
        set(calendar, 1, R.id.startCheckbox);
        assertEquals(calendar.getString(R.string.safeperiod_startTime_error1), ShadowToast.getTextOfLatestToast());

        UserInfo stored = BraceletSql.getInstance(calendar).getUserInfo(user.userId, 0);
        assertEquals(user.menstruationDate, stored.menstruationDate);
        // After the three refusals the stored start date is the one calendar() saved, and the
        // period length is still 5.
        assertEquals(5, stored.menstruationDays);
    }

    @Test
    public void periodFertileAndSafeDaysFollowTheCycle() {
        // a period of 5 days from 6 May 2024 in a 28-day cycle: fertile from its 10th to its 19th day
        List<WomenSafePeriod> may = new SafePeriodUtil().getCalendar(2024, 5, 6, 28, 5, 1);
        assertEquals(31, may.size());
        StringBuilder flags = new StringBuilder();
        for (WomenSafePeriod day : may) {
            flags.append(day.flag);
        }
        // One digit per day from 1 May: the 3s fall on 6–10 May, the five period days. The ten 2s
        // fall on 15–24 May, which are that cycle's 10th to 19th days.
        assertEquals("1111133333111122222222221111111", flags.toString());
        assertEquals(3, may.get(5).mensesTag);
        // Index 5 is 6 May, the period's first day, and index 6 the day after; their mensesTag
        // values differ.
        assertEquals(4, may.get(6).mensesTag);

        // the next year's January of a 30-day cycle from 20 December: the period again from 19 January
        List<WomenSafePeriod> january = new SafePeriodUtil().getCalendar(2024, 12, 20, 30, 6, 2);
        assertEquals(31, january.size());
        // 20 December plus the 30-day cycle is 19 January, index 18, where the next period starts.
        assertEquals(3, january.get(18).mensesTag);
        // A 6-day period from 19 January ends on 24 January, index 23, so index 24 (25 January) is
        // the first day after it.
        assertEquals(3, january.get(23).flag);
        assertEquals(1, january.get(24).flag);
    }
}
