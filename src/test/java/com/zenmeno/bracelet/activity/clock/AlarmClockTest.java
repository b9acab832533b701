package com.zenmeno.bracelet.activity.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BraceletSettingsTest;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.view.widget.WheelView;

import devices.BraceletStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: alarm clocks on the G1, written to the band and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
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

    @Test
    public void addsAnAlarmToTheBandAndReadsItBack() {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:99", "G1");
        Activity set = BraceletSettingsTest.settings(band, 1);
        Host.click(set, R.id.bracelet_setting_page_alarm_clock_view);
        Activity clocks = Host.next(set);
        Host.click(clocks, R.id.baseEnter);
        Activity add = Host.next(clocks);
        ((WheelView) add.findViewById(R.id.wheel_one)).setCurrentItem(7);
        ((WheelView) add.findViewById(R.id.wheel_two)).setCurrentItem(30);
        Host.click(add, R.id.save_layout);
        Host.waitFor("the alarm added", add::isFinishing);
        System.out.println("ALARM " + java.util.Arrays.toString(band.alarms.get(1)) + " " + ((ListView) clocks.findViewById(R.id.alarmClock_lv)).getCount());
        Host.click(clocks, R.id.baseback);
        Host.back(clocks, set);
        Host.waitFor("the alarms read back", () -> !BraceletSettingsTest.busy());
        System.out.println("WIDGET " + ((TextView) set.findViewById(R.id.bracelet_setting_page_alarm_clock_view).findViewById(R.id.main_page_item_new_data_tv)).getText());
    }
}
