package com.zenmeno.bracelet.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.DateUtil;

import devices.BraceletStandIn;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J13: the main pages connect to the band, sync its records, store them and show today. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTodayTest {
    private StubServer server;
    private BraceletStandIn band;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        server = Host.server();
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    private static String tile(Activity main, int id) {
        View data = main.findViewById(id).findViewById(R.id.main_item_data_tv);
        return ((TextView) (data != null ? data : main.findViewById(id).findViewById(R.id.main_page_item_new_data_tv))).getText().toString();
    }

    public static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void g1SyncsAndShowsToday() throws Exception {
        String today = DateUtil.getNowTime("yyyy-MM-dd");
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:66", "G1");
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
        Activity main = Host.mainPage(band, 1);
        assertTrue(main instanceof MainBraceletG1Activity);
        Host.waitFor("the sync", () -> String.valueOf(Host.toast()).equals(main.getString(R.string.sync_success)));
        shot(main, "g1main");
        System.out.println("TILES " + tile(main, R.id.main_item_step) + " " + tile(main, R.id.main_item_mileage) + " " + tile(main, R.id.main_item_caloric) + " " + tile(main, R.id.main_item_sleep) + " " + tile(main, R.id.main_item_heartRate) + " " + tile(main, R.id.main_item_handSurfaceTemp));
    }

    @Test
    public void s3SyncsAndShowsToday() throws Exception {
        String today = DateUtil.getNowTime("yyyy-MM-dd");
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:77", "S3");
        band.addSports(1, today + " 08:00:00", 1800, 2400, 96);
        band.addSleep(1, today + " 01:10:00", 95);
        band.addHeartRate(72, 1, 1, 32.5f, today + " 09:00:00");
        band.addEnvironment(24.5f, 40, 101.3f, today + " 09:00:00");
        band.step = 6420;
        band.mileage = 45;
        band.calorie = 230;
        band.sleepHours = 75;
        band.heartRate = 72;
        band.surfaceTemp = 325;
        band.humidity = 40;
        band.temperature = 25;
        band.press = 1013;
        band.batteryLevel = 4;
        band.batteryState = 0;
        Activity main = Host.mainPage(band, 0);
        assertTrue(main instanceof MainBraceletS3Activity);
        Host.waitFor("the sync", () -> String.valueOf(Host.toast()).equals(main.getString(R.string.sync_success)));
        shot(main, "s3main");
        int[] ids = {R.id.main_page_item_new_step, R.id.main_page_item_new_mileage, R.id.main_page_item_new_carolie, R.id.main_page_item_new_sleep, R.id.main_page_item_new_heart_rate, R.id.main_page_item_new_surface_temp, R.id.main_page_item_new_wrist_humidity, R.id.main_page_item_new_wrist_temp, R.id.main_page_item_new_pressure};
        for (int id : ids) System.out.print(" T " + tile(main, id));
        long uid = Host.user().userId;
        System.out.println(" DB " + BraceletSql.getInstance(main).getStepCountByDay(String.valueOf(uid), today, 0).stepNum + " " + BraceletSql.getInstance(main).getHeartRateListByUserId(uid, today).size() + " " + BraceletSql.getInstance(main).getEnvironmentListByUserId(uid, today).size() + " " + BraceletSql.getInstance(main).getSleepCountByDay(String.valueOf(uid), today, 0));
    }
}
