/*
 * Runs the Bluetooth service under Robolectric against a band object holding two sports records
 * and two sleep records. It connects, syncs each kind, and checks both the parsed records and the
 * broadcasts the screens listen for. A receiver on the application collects action names, and each
 * step idles the main looper so the service's posted work and its broadcasts run before the
 * assertions. A last sports sync checks that records already taken are not returned again.
 */
package com.weltezo.ble.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;

import devices.BraceletStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BLEService connects to the bracelet stand-in and syncs a day of steps and sleep from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLEServiceSyncTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";

    @Test
    public void syncsADayOfStepsAndSleep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BraceletStandIn band = new BraceletStandIn(app, ADDRESS, "S3");
        // The first record's end time is expected to be its start plus 1800 s, half an hour later,
        // with 2400 steps and 96 kcal.
        band.addSports(1, "2024-05-06 08:00:00", 1800, 2400, 96);
        band.addSports(2, "2024-05-06 18:30:05", 1205, 2610, 150);
        band.addSleep(1, "2024-05-06 23:10:00", 95);
        band.addSleep(2, "2024-05-07 00:45:00", 320);

        // the actions the main screens listen for
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.zenmeno.ble.action_device_connect");
        filter.addAction("com.zenmeno.ble.action_receive_sync_sports_data_success");
        filter.addAction("com.zenmeno.ble.action_receive_sync_sleep_data_success");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts whose data_after_analyze extra is false are left out; ones without
                // the extra still count, as the default is true.
                if (intent.getBooleanExtra("data_after_analyze", true)) {
                    heard.add(intent.getAction());
                }
            }
        }, filter);

        BLEService service = Robolectric.setupService(BLEService.class);
        service.connectBLE(ADDRESS, false, 0);
        // Four seconds of the main looper's clock let delayed steps of the connection run before
        // the connect broadcast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(heard.contains("com.zenmeno.ble.action_device_connect"));

        service.sendSyncSportsDatas(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("com.zenmeno.ble.action_receive_sync_sports_data_success"));
        ArrayList<Sports> sports = service.getSprotsData();
        assertEquals(2, sports.size());
        assertEquals("2024-05-06 08:00:00", sports.get(0).startTime);
        assertEquals("2024-05-06 08:30:00", sports.get(0).endTime);
        assertEquals(2400, sports.get(0).countStep);
        assertEquals(96, sports.get(0).calorie);
        assertEquals(1, sports.get(1).type);
        assertEquals(1205, sports.get(1).durationTime);
        assertEquals(2610, sports.get(1).countStep);

        service.sendSyncSleepDatas(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("com.zenmeno.ble.action_receive_sync_sleep_data_success"));
        ArrayList<Sleep> sleeps = service.getSleepData();
        assertEquals(2, sleeps.size());
        assertEquals("2024-05-06 23:10:00", sleeps.get(0).startTime);
        assertEquals(95, sleeps.get(0).durationTime);
        // The two sleep records are expected back in order with types 1 and 0 and durations 95 and
        // 320, as given.
        assertEquals(1, sleeps.get(0).type);
        assertEquals(320, sleeps.get(1).durationTime);
        assertEquals(0, sleeps.get(1).type);

        // the band drops what was synced
        service.sendSyncSportsDatas(true);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list here shows that the service replaces its sports list on each sync rather
        // than adding to it.
        assertEquals(0, service.getSprotsData().size());
        band.switchOff();
    }
}
