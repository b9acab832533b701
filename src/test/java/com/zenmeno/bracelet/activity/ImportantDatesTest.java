package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.DateUtil;

import devices.BraceletStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Important-date reminders, from the S3 main page of a man whose band is bound. */
@RunWith(RobolectricTestRunner.class)
public class ImportantDatesTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private StubServer server;
    private BraceletStandIn band;
    private UserInfo user;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // Created before the launch, so the band is already present when the app starts and
        // settles on the S3 main page checked below.
        band = new BraceletStandIn(Host.app(), ADDRESS, "S3");
        user = Host.s3User(ADDRESS, 1, 30);
        main = Host.follow(Host.launch());
        assertTrue(main instanceof MainBraceletS3Activity);
        Host.idle(3000);
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    /** The list of reminders from the main page's tile; it opens the editor at once while empty. */
    private Activity list() {
        Host.click(main, R.id.main_page_item_new_female_menstrual);
        Activity list = Host.next(main);
        assertTrue(list instanceof ImportantDatesRemind);
        return list;
    }

    /** Picks the date the given number of days from today on the editor's date wheels. */
    private static void pickDate(Activity editor, int days) {
        // Adds the days to today as yyyy-MM-dd text, so characters 0 to 4, 5 to 7 and 8 on are the
        // year, the month and the day.
        String date = DateUtil.addDate("yyyy-MM-dd", DateUtil.getNowTime("yyyy-MM-dd"), "dd", days);
        Host.click(editor, R.id.time_relativelayout);
        // The wheels count from year 2014, month 1 and day 1, so a sixth month becomes month index
        // 5 and a twelfth day becomes day index 11.
        Host.pick(Integer.parseInt(date.substring(0, 4)) - 2014, Integer.parseInt(date.substring(5, 7)) - 1,
                Integer.parseInt(date.substring(8)) - 1);
    }

    @Test
    public void reminderAddedAndEditedIsStoredListedAndSentToTheBand() {
        // The band's 0xB1 setting before any reminder exists; the end of the test checks the value
        // it holds afterwards.
        assertArrayEquals(new byte[]{2, 0, 0}, band.setting(0xB1));
        Activity list = list();
        // The list was empty, so it opened the editor at once, and Host.next picks that editor up.
        Activity editor = Host.next(list);
        assertTrue(editor instanceof ImportantDatesRemindEdit);
        Host.type(editor, R.id.contents_et, "Anniversary");
        pickDate(editor, 10);
        Host.click(editor, R.id.finished_tv);
        Host.back(editor, list);
        ListView rows = list.findViewById(R.id.list_view);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Anniversary", ((TextView) rows.getChildAt(0).findViewById(R.id.remind_contents)).getText().toString());
        // Ten days ahead is shown as a distance from today, not as a date.
        assertEquals("In 10 days", ((TextView) rows.getChildAt(0).findViewById(R.id.remind_time_distance)).getText().toString());

        // Clicking the row reopens the editor on that reminder, already filled with its content.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        editor = Host.next(list);
        assertEquals("Anniversary", Host.text(editor, R.id.contents_et));
        Host.type(editor, R.id.contents_et, "Wedding anniversary");
        pickDate(editor, 12);
        Host.click(editor, R.id.finished_tv);
        Host.back(editor, list);
        // Only reminders dated today or later come back; a single row means the edit replaced the
        // reminder instead of adding a second one.
        List<DateRemind> stored = BraceletSql.getInstance(list).getDateRemindGtEqDate(user.userId, DateUtil.getNowTime("yyyy-MM-dd"));
        assertEquals(1, stored.size());
        assertEquals("Wedding anniversary", stored.get(0).content);
        assertEquals(DateUtil.addDate("yyyy-MM-dd", DateUtil.getNowTime("yyyy-MM-dd"), "dd", 12), stored.get(0).remindDate);

        // The band's setting is read only after the list is finished and the main page is back in
        // front.
        list.finish();
        Host.back(list, main);
        assertArrayEquals(new byte[]{3, 0, 12}, band.setting(0xB1));
    }

    @Test
    public void aWeeklyReminderFallingDueTodayIsListedForToday() {
        String today = DateUtil.getNowTime("yyyy-MM-dd");
        DateRemind swim = new DateRemind();
        swim.id = 1;
        swim.BUserId = user.userId;
        swim.content = "Swim";
        // A cycleType of 1 is the weekly cycle the test's name speaks of, with a first date seven
        // days back.
        swim.cycleType = 1;
        swim.remindDate = DateUtil.addDate("yyyy-MM-dd", today, "dd", -7);
        BraceletSql.getInstance(main).insertDateRemind(swim);
        // Opening the list is enough to move the stored date forward by one cycle, to today, as
        // the last line checks.
        ListView rows = list().findViewById(R.id.list_view);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(today, BraceletSql.getInstance(main).getDateRemindGtEqDate(user.userId, today).get(0).remindDate);
    }

    @Test
    public void reminderWithoutContentOrWithADateNotInTheNext90DaysIsRefused() {
        Activity editor = Host.next(list());
        Host.click(editor, R.id.finished_tv);
        // Content is checked first, so with both fields empty only the content message shows.
        assertEquals(editor.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        Host.type(editor, R.id.contents_et, "Anniversary");
        Host.click(editor, R.id.finished_tv);
        assertEquals(editor.getString(R.string.time_empty), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion reads a toast from the 91-day attempt, not the one just
        // shown with the same text.
        ShadowToast.reset();
        // 91 days is one past the 90-day range the editor accepts.
        pickDate(editor, 91);
        Host.click(editor, R.id.finished_tv);
        assertEquals(editor.getString(R.string.time_empty), ShadowToast.getTextOfLatestToast());

        assertFalse(editor.isFinishing());
        // A start date far in the past makes the query return every stored reminder, so an empty
        // result means nothing was saved.
        assertTrue(BraceletSql.getInstance(editor).getDateRemindGtEqDate(user.userId, "2000-01-01").isEmpty());
    }
}
