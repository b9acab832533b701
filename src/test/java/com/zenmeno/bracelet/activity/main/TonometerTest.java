package com.zenmeno.bracelet.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.bluetoothlegatt.MeterBluetoothService;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.MeterData;
import com.zenmeno.bracelet.entity.MeterUser;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.Remember;

import devices.MeterStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The blood-pressure meter page, opened from the launcher when the stored bracelet type is 3. */
@RunWith(RobolectricTestRunner.class)
public class TonometerTest {
    private StubServer server;
    private MeterStandIn meter;
    private long userId;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        meter = new MeterStandIn(Host.app(), "00:11:22:33:44:77");
        // an earlier run: the profile, and type 3 from the server's restore
        userId = AccountManagerUtil.resetBasicUserInfo(Host.app());
        AccountManagerUtil.saveCurBraceletType(3);
        Remember.putString("firstStart", "false");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReadingIsStoredForTheChosenMeterUserShownAndListed() {
        Activity main = Host.followTo(Host.launch(), MainTonometerActivity.class);
        Host.addUsersAndChooseBen(main, R.id.id_user_layout);
        assertEquals("Ben", Host.text(main, R.id.userNameTxt));
        // Index 1 of this account's meter users must be Ben, the user chosen above.
        MeterUser ben = BraceletSql.getInstance(main).getAllTonometerUser(userId).get(1);
        assertEquals("Ben", ben.nickName);

        Host.click(main, R.id.id_button);
        // The wait ends at the first stored reading; the extra 500 ms gives any further reading
        // time to be stored, so the size check of 1 would catch a duplicate.
        Host.waitFor("the reading", () -> !BraceletSql.getInstance(main).queryTonometerDataList(ben.meterUserId, -1).isEmpty());
        Host.idle(500);
        List<MeterData> stored = BraceletSql.getInstance(main).queryTonometerDataList(ben.meterUserId, -1);
        assertEquals(1, stored.size());
        assertEquals(121, stored.get(0).highPressure);
        assertEquals(79, stored.get(0).lowPressure);
        assertEquals(72, stored.get(0).heartRate);
        assertEquals("121", Host.text(main, R.id.id_high));
        assertEquals("79", Host.text(main, R.id.id_low));
        assertEquals("72", Host.text(main, R.id.id_rate));
        // basic_complete marks a finished reading; the failure test expects start_gauge instead.
        assertEquals(main.getString(R.string.basic_complete), Host.text(main, R.id.id_button));

        Host.click(main, R.id.id_result_layout);
        Activity history = Host.next(main);
        // Each cell is cut to its first word and the date to testTime's first ten characters, so
        // the check holds whatever follows each value in its cell.
        assertTrue(texts(history.findViewById(R.id.table), new ArrayList<>())
                .containsAll(Arrays.asList(stored.get(0).testTime.substring(0, 10), "121", "79", "72")));
    }

    @Test
    public void aLowBatteryFailureIsToldAndNothingIsStored() {
        meter.error = 0x0B;
        Activity main = Host.followTo(Host.launch(), MainTonometerActivity.class);
        Host.click(main, R.id.id_button);
        Host.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("电池电量低,请更换电池", ShadowToast.getTextOfLatestToast());
        assertTrue(BraceletSql.getInstance(main).queryTonometerDataList(0, -1).isEmpty());
        assertEquals(main.getString(R.string.start_gauge), Host.text(main, R.id.id_button));
    }

    @Test
    public void leavingRightAfterTheTapStartsNoConnection() throws InterruptedException {
        // Built directly rather than through the launcher, so only this page's lifecycle is
        // driven.
        ActivityController<MainTonometerActivity> page = Robolectric.buildActivity(MainTonometerActivity.class).setup();
        Thread.sleep(6100); // the page's 6 s of setup are over, so the tap connects at once
        Host.click(page.get(), R.id.id_button);
        Host.idle(1000); // connected to the meter, the reading thread due 1 s later
        // The page is destroyed while the reading thread is still due; the later idle and sleep
        // give that thread time to run, and the state must still end disconnected.
        page.pause().stop().destroy();
        Host.idle(3000);
        Thread.sleep(500);
        assertEquals(MeterBluetoothService.STATE_DISCONNECTED, MeterBluetoothService.CONNECTION_STATE);
    }

    @Test
    public void leavingThePageStopsListeningForTheMeter() {
        // After the page is destroyed, no receiver may still filter for ACTION_FOUND, the
        // broadcast for a device found in a Bluetooth scan.
        Robolectric.buildActivity(MainTonometerActivity.class).setup().pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(Host.app()).getRegisteredReceivers()) {
            assertFalse(registered.getIntentFilter().hasAction(BluetoothDevice.ACTION_FOUND));
        }
    }

    @Test
    public void leavingAfterAReadingToldNoDisconnect() throws InterruptedException {
        ActivityController<MainTonometerActivity> page = Robolectric.buildActivity(MainTonometerActivity.class).setup();
        Host.click(page.get(), R.id.id_button);
        Host.waitFor("the reading", () -> !BraceletSql.getInstance(page.get()).queryTonometerDataList(0, -1).isEmpty());
        Host.idle(500);
        // The page is destroyed after a completed reading, and its closing must not show the
        // disconnected toast.
        page.pause().stop().destroy();
        Thread.sleep(500);
        Host.idle(500);
        assertNotEquals(page.get().getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
    }

    /** the first words of the texts in the table's cells */
    private static List<String> texts(View view, List<String> found) {
        // Walks the view tree depth first and adds the first whitespace-separated word of each
        // TextView to found; it descends into groups and ignores any other view.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString().split("\\s")[0]);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
