package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.bluetoothlegatt.DeviceListActivity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.InputDialog;

import devices.BraceletStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindBraceletTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private StubServer server;
    private BraceletStandIn band;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        server = Host.server();
        Remember.putString("firstStart", "false");
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    private static Dialog pinDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof InputDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void bindsAG1WithItsPin() {
        band = new BraceletStandIn(Host.app(), ADDRESS, "G1");
        Activity profile = Host.follow(Host.launch());
        assertTrue(profile instanceof BasicInfoSetActivity);
        Host.click(profile, R.id.nextLayout);
        Activity main = Host.next(profile);
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DIALOG " + d + " " + d.isShowing() + " " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        Activity set = Host.next(main);
        Activity list = Host.next(set);
        ListView devices = list.findViewById(R.id.device_list);
        Host.waitFor("the band in the list", () -> devices.getCount() > 0);
        devices.performItemClick(null, 0, 0);
        shadowOf(set).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Host.waitFor("the PIN dialog", () -> pinDialog() != null);
        Dialog pin = pinDialog();
        ((android.widget.EditText) pin.findViewById(R.id.inputEdt)).setText(band.pin);
        pin.findViewById(R.id.ok).performClick();
        UserInfo[] user = new UserInfo[1];
        Host.waitFor("the band stored", () -> ADDRESS.equals((user[0] = BraceletSql.getInstance(set).getUserInfo(Remember.getLong("current_user_id", 0), Remember.getLong("current_account_id", 0))).braceletAddr));
        assertEquals(1, user[0].braceletType);
    }
}
