/*
 * Checks the data screens behind the S3 main page's tiles: setUp loads a BraceletStandIn with
 * three identical days of sleep, sports, heart-rate and environment records, stores a user with an
 * S3 bound as an earlier run would have, launches the app and waits for the sync toast. Each test
 * then opens a tile from main and compares what is shown with totals derived from those records.
 * Week and month totals depend on today's date, so inWeek() and inMonth() count how many of the
 * three days fall inside them and the expected values are scaled by that count.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.Remember;

import devices.BraceletStandIn;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The data screens, opened from the S3 main page's tiles after the main page synced three days
 * (today and the two days before) from the bracelet stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private static final int DAYS = 3;
    /**
     * Fixed once per class so every expected date and total uses the same today.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private StubServer server;
    private BraceletStandIn band;
    private Activity main;

    /** The statics a new process of the app starts with; the test sandbox keeps them from one test to the next. */
    @Before
    public void setUp() throws Exception {
        server = Host.server();
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:55", "S3");
        // back 0 is today, 1 yesterday and 2 the day before.
        for (int back = 0; back < DAYS; back++) {
            // a night of 1 h 35 deep and 5 h 20 light sleep, then 40 min awake; 5 800 steps a day
            band.addSleep(1, day(back + 1, "23:10:00"), 95);
            band.addSleep(2, day(back, "00:45:00"), 320);
            // Asleep 95 + 320 = 415 minutes a night, shown as 6 h 55; the 40 minutes awake are not
            // counted.
            band.addSleep(3, day(back, "06:05:00"), 40);
            // Steps 800 + 2400 + 2600 = 5800 a day; type 1 is walking (3200 steps) and type 2
            // running (2600 steps).
            band.addSports(1, day(back, "06:25:00"), 600, 800, 30);
            band.addSports(1, day(back, "08:00:00"), 1800, 2400, 96);
            band.addSports(2, day(back, "18:30:00"), 1200, 2600, 150);
            // at rest while awake, then walking, then in the day
            band.addHeartRate(58 + back, 0, 0, 33.0f, day(back, "06:15:00"));
            band.addHeartRate(90, 0, 0, 33.0f, day(back, "06:30:00"));
            // 72 + back at 10:00: today shows 72, and two days back gives the 74 the month view
            // shows.
            band.addHeartRate(72 + back, 0, 0, 33.5f, day(back, "10:00:00"));
            band.addEnvironment(24.5f, 55, 1013.2f, day(back, "10:00:00"));
        }
        // an earlier run left: the guide seen, the permissions granted, a profile with an S3 bound
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Stored as "false" so the first-start guide is skipped.
        Remember.putString("firstStart", "false");
        UserInfo user = new UserInfo();
        user.sex = 1;
        user.age = 30;
        user.height = 170;
        user.weight = 65;
        user.sportsTarget = 10000;
        user.sleepTarget = 480;
        user.mainUserTag = 1;
        user.unitTag = 1;
        user.preAltType = 1;
        user.braceletName = "S3";
        user.braceletAddr = "C0:11:22:33:44:55";
        user.firmwareVersion = 100007;
        // The id the insert returns becomes the current user, so the main page opens with this
        // profile.
        AccountManagerUtil.saveCurUserId(BraceletSql.getInstance(Host.app()).insertUserInfo(user));
        // Type 0 is the S3, matching the MainBraceletS3Activity asserted below.
        AccountManagerUtil.saveCurBraceletType(0);

        main = Host.follow(Host.launch());
        assertTrue(main instanceof MainBraceletS3Activity);
        // Every test reads synced data, so setUp waits until the sync reports success.
        Host.waitFor("the sync", () -> Host.app().getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void tearDown() throws Exception {
        band.switchOff();
        server.stop();
    }

    private static String day(int back, String time) {
        // LocalDate prints as year-month-day, so back 1 with "23:10:00" gives yesterday's date
        // followed by that time.
        return TODAY.minusDays(back) + " " + time;
    }

    /** the data days in this week (Sunday to Saturday) and in this month */
    private static int inWeek() {
        // getValue() runs Monday 1 to Sunday 7, and % 7 + 1 turns that into the days since Sunday
        // counting today: Sunday 1, Monday 2, up to Saturday 7. On a Monday that is 2, so only
        // yesterday and today count; from Tuesday on all 3.
        return Math.min(DAYS, TODAY.getDayOfWeek().getValue() % 7 + 1);
    }

    private static int inMonth() {
        // On the 1st of the month only today counts, on the 2nd two days, from the 3rd on all
        // three.
        return Math.min(DAYS, TODAY.getDayOfMonth());
    }

    private Activity tile(int id) {
        Host.click(main, id);
        return Host.next(main);
    }

    private static void tab(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Switching tabs reloads the data; the idle lets the screen update before it is read.
        Host.idle(500);
    }

    private static int rows(Activity activity, int id) {
        return ((ListView) activity.findViewById(id)).getAdapter().getCount();
    }

    /** the texts shown, in the order of the views */
    private static List<String> texts(View view, List<String> texts) {
        // Depth-first in child order, skipping any view that is not visible together with all it
        // contains.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void stepsMileageAndCaloriesByDayWeekAndMonth() {
        Activity steps = tile(R.id.main_page_item_new_step);
        assertEquals("5,800 steps", Host.text(steps, R.id.title_desc));
        // One row for each of the day's three sports records.
        assertEquals(3, rows(steps, R.id.list_view));
        tab(steps, R.id.date_mode_week);
        assertEquals(String.format("%,d steps", 5800 * inWeek()), Host.text(steps, R.id.title_desc));
        // The per-day figure stays at one day's 5,800 while the title sums the week.
        assertEquals("5,800 steps", Host.text(steps, R.id.title_date_data));
        assertEquals(inWeek(), rows(steps, R.id.list_view));
        tab(steps, R.id.date_mode_month);
        assertEquals(String.format("%,d steps", 5800 * inMonth()), Host.text(steps, R.id.title_desc));
        steps.finish();

        // 3 200 walking steps of 70 cm and 2 600 running steps of 90 cm
        Activity mileage = tile(R.id.main_page_item_new_mileage);
        // 3200 × 0.70 m = 2240 m plus 2600 × 0.90 m = 2340 m gives 4580 m, shown as 4.58 km.
        assertEquals("4.58 km", Host.text(mileage, R.id.title_desc));
        tab(mileage, R.id.date_mode_week);
        // Two days in the week, for example, give 9.16 km.
        assertEquals(String.format("%.2f km", 4.58 * inWeek()), Host.text(mileage, R.id.title_desc));
        mileage.finish();

        Activity calories = tile(R.id.main_page_item_new_carolie);
        List<String> shown = texts(calories);
        // The 18:30 record lasts 1200 seconds, hence the 18:30-18:50 label; the text shown right
        // after that label is its calorie value.
        assertEquals("14 kcal", shown.get(shown.indexOf("18:30-18:50") + 1).trim());
    }

    @Test
    public void sleepByDayWeekAndMonth() {
        Activity sleep = tile(R.id.main_page_item_new_sleep);
        if (!TODAY.toString().equals(Host.text(sleep, R.id.showHead))) {
            Host.click(sleep, R.id.showHead_left_btn); // from 18:00 on it opens on the coming night
        }
        assertEquals(TODAY.toString(), Host.text(sleep, R.id.showHead));
        // 415 minutes are 6 h 55.
        assertEquals("6", Host.text(sleep, R.id.sleep_hour));
        assertEquals("55", Host.text(sleep, R.id.sleep_minu));
        // One row for each of the night's three sleep records.
        assertEquals(3, rows(sleep, R.id.listview));

        tab(sleep, R.id.week);
        assertEquals("6", Host.text(sleep, R.id.avg_sleep_hour));
        assertEquals("55", Host.text(sleep, R.id.avg_sleep_minu));
        // With three days in the week, 1245 minutes show as 20 h 45.
        assertEquals(String.valueOf(415 * inWeek() / 60), Host.text(sleep, R.id.sleep_hour));
        assertEquals(String.valueOf(415 * inWeek() % 60), Host.text(sleep, R.id.sleep_minu));
        tab(sleep, R.id.month);
        assertEquals(String.valueOf(415 * inMonth() / 60), Host.text(sleep, R.id.sleep_hour));
        assertEquals(String.valueOf(415 * inMonth() % 60), Host.text(sleep, R.id.sleep_minu));
    }

    @Test
    public void heartRateEnvironmentAndRestingHeartRate() {
        int[] tiles = {R.id.main_page_item_new_heart_rate, R.id.main_page_item_new_surface_temp,
                R.id.main_page_item_new_wrist_temp, R.id.main_page_item_new_wrist_humidity, R.id.main_page_item_new_pressure};
        String[] values = {"72", "33.5", "24.5", "55", "1,013.2"};
        Activity chart = null;
        // Walks the tiles from last to first, so chart ends on the heart-rate screen, index 0,
        // which the steps below use.
        for (int i = tiles.length - 1; i >= 0; i--) {
            chart = tile(tiles[i]);
            // Each screen shows today's reading: heart rate 72, surface temperature 33.5, then the
            // 10:00 environment record.
            assertTrue(values[i], texts(chart).contains(values[i]));
        }
        tab(chart, R.id.date_mode_month); // the last 7 days
        assertTrue(texts(chart).contains("74"));

        // The heart-rate screen's menu opens the resting heart-rate screen.
        Host.click(chart, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_set).performClick();
        Activity resting = Host.next(chart);
        // the daily median of the readings while awake and not walking: 58, 59 and 60
        List<String> shown = texts(resting);
        assertTrue(shown.contains("58"));
        // The average of 58, 59 and 60, padded to width 5 after the colon.
        assertTrue(shown.contains(Host.app().getString(R.string.average_heartRate) + String.format(":%5d", 59)));
    }

    /** the chart types dialog, with the row ticked on it, is still up when the screen turns */
    @Test
    public void chartTypesDialogOutlivesTurningTheScreen() {
        Host.click(main, R.id.main_page_item_new_heart_rate);
        // Built through a controller from the intent main started, so the activity can be
        // recreated like a turned screen.
        ActivityController<HeartRateENVActivity> chart =
                Robolectric.buildActivity(HeartRateENVActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.click(chart.get(), R.id.baseEnter_temp);
        // Ticks row 2 of the dialog the chart types button opened.
        chartTypes(chart.get()).performItemClick(null, 2, 2); // the ambient temperature
        chart.recreate();
        Host.idle(500);
        ListView rows = chartTypes(chart.get());
        // The restored dialog still lists six chart types, with row 2 ticked.
        assertEquals(6, rows.getCount());
        assertTrue(((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.icon)).isChecked());
    }

    private static ListView chartTypes(HeartRateENVActivity chart) {
        // Looked up by tag on the activity passed in, so after the recreate it finds the dialog
        // the fragment manager restored there.
        DialogFragment dialog = (DialogFragment) chart.getSupportFragmentManager().findFragmentByTag("SelectChartTypeDialog");
        return (ListView) dialog.getDialog().findViewById(R.id.content);
    }
}
