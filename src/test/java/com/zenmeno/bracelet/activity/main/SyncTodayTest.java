package com.zenmeno.bracelet.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.DateUtil;

import devices.BraceletStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main pages connect to the band, sync its records, store them and show today on their tiles. */
@RunWith(RobolectricTestRunner.class)
public class SyncTodayTest {
    /**
     * Every record is dated with this day, and every day-based query uses it.
     */
    private final String today = DateUtil.getNowTime("yyyy-MM-dd");
    private StubServer server;
    private BraceletStandIn band;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        // band is assigned only by band(), so each test must call band() before tearDown runs.
        band.switchOff();
        server.stop();
    }

    /** A band carrying a morning walk, a night's sleep and a heart rate, and today's totals. */
    private BraceletStandIn band(String address, String name) {
        band = new BraceletStandIn(Host.app(), address, name);
        // The walk's 2400 and the sleep's 95 are what assertStored reads back; step, mileage and
        // the other fields below are the totals the tiles show.
        band.addSports(1, today + " 08:00:00", 1800, 2400, 96);
        band.addSleep(1, today + " 01:10:00", 95);
        band.addHeartRate(72, 1, 1, 32.5f, today + " 09:00:00");
        band.step = 6420;
        band.mileage = 45;
        band.calorie = 230;
        band.sleepHours = 75;
        band.heartRate = 72;
        band.surfaceTemp = 325;
        band.batteryLevel = 4;
        band.batteryState = 0;
        return band;
    }

    /**
     * G1 tiles keep their value in main_item_data_tv and S3 tiles keep it in
     * main_page_item_new_data_tv, so the first lookup falls back to the second.
     */
    private static String tile(Activity main, int id) {
        View data = main.findViewById(id).findViewById(R.id.main_item_data_tv);
        if (data == null) {
            data = main.findViewById(id).findViewById(R.id.main_page_item_new_data_tv);
        }
        return ((TextView) data).getText().toString();
    }

    private static void waitForToast(Activity main, int text) {
        // The wait is labelled with the expected text and ends when Host.toast() equals it.
        Host.waitFor(main.getString(text), () -> main.getString(text).equals(Host.toast()));
    }

    /** The walk, the sleep and the heart rate as the app stored them. */
    private void assertStored() {
        long userId = Host.user().userId;
        BraceletSql sql = BraceletSql.getInstance(Host.app());
        // The last argument is the bracelet type, 0 for an S3 and 1 otherwise, matching the type
        // each test opened the page with.
        assertEquals(2400, sql.getStepCountByDay(String.valueOf(userId), today, band.device.getName().equals("S3") ? 0 : 1).stepNum);
        assertEquals(95, sql.getSleepCountByDay(String.valueOf(userId), today, band.device.getName().equals("S3") ? 0 : 1).deepSleepTime);
        assertEquals(1, sql.getHeartRateListByUserId(userId, today).size());
    }

    @Test
    public void g1SyncsAndShowsToday() {
        Activity main = Host.mainPage(band("C0:11:22:33:44:66", "G1"), 1);
        assertTrue(main instanceof MainBraceletG1Activity);
        waitForToast(main, R.string.sync_success);
        assertStored();
        // Values are shown scaled or formatted: steps 6420 appear as 6,420, mileage 45 as 4.5,
        // sleepHours 75 as 7.5 and surfaceTemp 325 as 32.5.
        assertEquals("6,420", tile(main, R.id.main_item_step));
        assertEquals("4.5", tile(main, R.id.main_item_mileage));
        assertEquals("230", tile(main, R.id.main_item_caloric));
        assertEquals("7.5", tile(main, R.id.main_item_sleep));
        assertEquals("72", tile(main, R.id.main_item_heartRate));
        assertEquals("32.5", tile(main, R.id.main_item_handSurfaceTemp));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_page_battery_img).getVisibility());
    }

    @Test
    public void s3SyncsAndShowsTodayWithTheEnvironment() {
        band("C0:11:22:33:44:77", "S3").addEnvironment(24.5f, 40, 101.3f, today + " 09:00:00");
        band.humidity = 40;
        band.temperature = 25;
        band.press = 1013;
        Activity main = Host.mainPage(band, 0);
        assertTrue(main instanceof MainBraceletS3Activity);
        waitForToast(main, R.string.sync_success);
        assertStored();
        assertEquals(1, BraceletSql.getInstance(main).getEnvironmentListByUserId(Host.user().userId, today).size());
        assertEquals("6,420", tile(main, R.id.main_page_item_new_step));
        assertEquals("7.5", tile(main, R.id.main_page_item_new_sleep));
        assertEquals("32.5", tile(main, R.id.main_page_item_new_surface_temp));
        assertEquals("40", tile(main, R.id.main_page_item_new_wrist_humidity));
        assertEquals("25", tile(main, R.id.main_page_item_new_wrist_temp));
        // press 1013 is shown as 101.3, one tenth, like the other scaled values.
        assertEquals("101.3", tile(main, R.id.main_page_item_new_pressure));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_page_battery_img).getVisibility());
    }

    @Test
    public void anEarlierDayKeepsItsMainPageTotalsWhenTodaySyncsAgain() {
        UserInfo user = Host.s3User(band("C0:11:22:33:44:69", "S3").device.getAddress(), 1, 30);
        String yesterday = DateUtil.addDate("yyyy-MM-dd", today, "dd", -1);
        BraceletSql sql = BraceletSql.getInstance(Host.app());
        // Yesterday and today both start with 1234 steps; the sync must replace today's row with
        // the band's 6420 and leave yesterday's row alone.
        for (String day : new String[]{yesterday, today}) {
            MainData data = new MainData();
            data.bUserId = user.userId;
            data.accountId = user.accountId;
            data.belongDate = day;
            data.step = 1234;
            data.mileage = 9;
            sql.insertMainData(data);
        }
        Activity main = Host.follow(Host.launch());
        waitForToast(main, R.string.sync_success);
        assertEquals(6420, sql.getMainData(user.userId, user.accountId, today, 0).step);
        MainData kept = sql.getMainData(user.userId, user.accountId, yesterday, 0);
        assertEquals(1234, kept.step);
        assertEquals(9, kept.mileage, 0);
    }

    @Test
    public void aFrameThatFailsItsCheckIsAskedForAgain() {
        // The one bad frame is asked for again, and the sync still ends with every record stored.
        band("C0:11:22:33:44:67", "S3").badFrames = 1;
        Activity main = Host.mainPage(band, 0);
        waitForToast(main, R.string.sync_success);
        assertStored();
    }

    @Test
    public void aBandWhoseFramesKeepFailingTheirCheckEndsInSyncFail() {
        // With 1000 bad frames the sync ends in failure before any step data is stored.
        band("C0:11:22:33:44:68", "S3").badFrames = 1000;
        Activity main = Host.mainPage(band, 0);
        waitForToast(main, R.string.sync_fail);
        assertEquals(0, BraceletSql.getInstance(main).getStepCountByDay(String.valueOf(Host.user().userId), today, 0).stepNum);
    }
}
