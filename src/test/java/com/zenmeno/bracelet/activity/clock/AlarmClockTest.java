package com.zenmeno.bracelet.activity.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

/** Alarm clocks on the G1 (up to ten), written to the band and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    private StubServer server;
    private BraceletStandIn band;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:99", "G1");
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    @Test
    public void anAlarmAddedIsWrittenToTheBandAndReadBack() {
        Activity set = BraceletSettingsTest.settings(band, 1);
        Host.click(set, R.id.bracelet_setting_page_alarm_clock_view);
        Activity clocks = Host.next(set);
        Host.click(clocks, R.id.baseEnter);
        Activity add = Host.next(clocks);
        ((WheelView) add.findViewById(R.id.wheel_one)).setCurrentItem(7);
        ((WheelView) add.findViewById(R.id.wheel_two)).setCurrentItem(30);
        // The two wheels were set to items 7 and 30 just above; after the round trip the settings
        // row shows 07:30.
        Host.click(add, R.id.save_layout);
        Host.waitFor("the alarm added", add::isFinishing);
        // Once the add page closes, slot 1 of the band must hold exactly this frame.
        assertArrayEquals(new byte[]{1, 1, 0, 7, 30, 0}, band.alarms.get(1));

        Host.click(clocks, R.id.baseback);
        Host.back(clocks, set);
        // Leaving the list makes the settings page read the alarms back from the band; busy()
        // turning false marks that read as done.
        Host.waitFor("the alarms read back", () -> !BraceletSettingsTest.busy());
        assertEquals("07:30", ((TextView) set.findViewById(R.id.bracelet_setting_page_alarm_clock_view)
                .findViewById(R.id.main_page_item_new_data_tv)).getText().toString());
    }

    @Test
    public void everyAlarmIsListedAndNoEleventhIsAdded() {
        // Fills all ten slots before any page opens, so the list is built from a full band.
        for (int i = 1; i <= 10; i++) {
            band.alarms.put(i, new byte[]{(byte) i, 1, 0, (byte) (6 + i), 0, 0});
        }
        Activity set = BraceletSettingsTest.settings(band, 1);
        Host.click(set, R.id.bracelet_setting_page_alarm_clock_view);
        Activity clocks = Host.next(set);
        // every alarm the band holds has its row on the screen
        assertEquals(10, ((ListView) clocks.findViewById(R.id.alarmClock_lv)).getChildCount());
        // With ten alarms held, the add button shows the maximum toast and starts no activity.
        Host.click(clocks, R.id.baseEnter);
        assertEquals(clocks.getString(R.string.alarmclock_maximum_10), Host.toast());
        assertNull(shadowOf(clocks).getNextStartedActivity());
    }
}
