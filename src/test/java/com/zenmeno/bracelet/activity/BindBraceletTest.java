/*
 * Drives binding a band end to end: each test makes a BraceletStandIn with a model name, walks
 * from the profile screen through the main page's bind prompt to the settings screen and its scan,
 * then checks what the app stored in the user record, in Remember and on the settings screen.
 * scan() has to run before pick(), because pick reads the scan screen that scan leaves in the
 * field list, and the tests assert on the settings screen it leaves in set. tearDown switches off
 * band, so each test assigns band before anything else it does.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.bluetoothlegatt.DeviceListActivity;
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
import org.robolectric.shadows.ShadowDialog;

/** Binding a band from the main page's "not bound" prompt, with the G1's PIN; unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class BindBraceletTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private StubServer server;
    private BraceletStandIn band;
    /**
     * The settings screen reached from the main page's prompt, kept for the assertions after the
     * scan closes.
     */
    private Activity set;
    private Activity list;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    /** The new user's main page asks to bind; "OK" opens the settings screen, which opens the scan. */
    private void scan() {
        Activity profile = Host.profile();
        Activity main = Host.next(profile);
        assertTrue(main instanceof MainBraceletG1Activity);
        // Accepts the main page's "not bound" prompt, which starts the settings screen.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        set = Host.next(main);
        Host.cover(main);
        list = Host.next(set);
        assertTrue(list instanceof DeviceListActivity);
    }

    /** Picks the first band the scan lists. */
    private void pick() {
        ListView devices = list.findViewById(R.id.device_list);
        Host.waitFor("the band in the list", () -> devices.getCount() > 0);
        devices.performItemClick(null, 0, 0);
        // Choosing a row ends the scan screen and hands control back to the settings screen.
        Host.back(list, set);
    }

    private static Dialog pinDialog() {
        // Scans every dialog recorded as shown and returns the first InputDialog still up, so a
        // PIN dialog that was already dismissed does not count; null when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof InputDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private void typePin(String pin) {
        // The PIN dialog shows only once the band has been reached, so it is awaited rather than
        // read at once.
        Host.waitFor("the PIN dialog", () -> pinDialog() != null);
        Dialog dialog = pinDialog();
        ((EditText) dialog.findViewById(R.id.inputEdt)).setText(pin);
        dialog.findViewById(R.id.ok).performClick();
        // Gives the app time to send the PIN and handle the band's answer before the test checks
        // the result.
        Host.idle(500);
    }

    @Test
    public void bindsAG1WithThePinItShowsAndUnbindsIt() {
        band = new BraceletStandIn(Host.app(), ADDRESS, "G1");
        scan();
        pick();
        typePin(band.pin);
        Host.waitFor("the band stored", () -> ADDRESS.equals(Host.user().braceletAddr));
        UserInfo user = Host.user();
        assertEquals("G1", user.braceletName);
        // A G1 is stored as type 1 both on the user and under "braceletType" in Remember; the S3
        // test expects 0 in both places.
        assertEquals(1, user.braceletType);
        assertEquals(1, Remember.getInt("braceletType", -1));
        assertEquals("G1", Host.text(set, R.id.bracelet_setting_page_new_bracelet_name_tv));
        // Binding starts a read of the band's settings; pressing unbind while its progress dialog
        // is up could hit the wrong dialog.
        Host.waitFor("the settings read", () -> !BraceletSettingsTest.busy());

        Host.click(set, R.id.bracelet_setting_page_new_band_bracelet_btn);
        // Confirms the unbind prompt the button opens.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(set.getString(R.string.unbind_bluetooth_success), Host.toast());
        assertTrue(TextUtils.isEmpty(Host.user().braceletAddr));
        assertEquals(set.getString(R.string.no_band), Host.text(set, R.id.bracelet_setting_page_new_bracelet_name_tv));
    }

    @Test
    public void anS3BindsWithoutPinAndBecomesTheUsersType() {
        band = new BraceletStandIn(Host.app(), ADDRESS, "S3");
        scan();
        pick();
        Host.waitFor("the band stored", () -> ADDRESS.equals(Host.user().braceletAddr));
        assertEquals(0, Host.user().braceletType);
        assertEquals(0, Remember.getInt("braceletType", -1));
        assertTrue(pinDialog() == null);
    }

    @Test
    public void aWrongPinBindsNothing() {
        band = new BraceletStandIn(Host.app(), ADDRESS, "G1");
        scan();
        pick();
        typePin("9999");
        Host.waitFor("the refusal", () -> set.getString(R.string.braceletSet_pwdError).equals(Host.toast()));
        assertTrue(TextUtils.isEmpty(Host.user().braceletAddr));
    }

    @Test
    public void noBandFoundBindsNothing() {
        band = new BraceletStandIn(Host.app(), ADDRESS, "G1");
        // Switched off before the scan starts, so the scan can only find nothing.
        band.switchOff();
        scan();
        // Idles long enough for the scan to run out with an empty list.
        Host.idle(10000);
        assertEquals(0, ((ListView) list.findViewById(R.id.device_list)).getCount());
        list.onBackPressed();
        Host.back(list, set);
        assertTrue(TextUtils.isEmpty(Host.user().braceletAddr));
        assertEquals(set.getString(R.string.no_band), Host.text(set, R.id.bracelet_setting_page_new_bracelet_name_tv));
    }

    @Test
    public void aBandThatTakesNoLinkIsNotBound() {
        band = new BraceletStandIn(Host.app(), ADDRESS, "G1");
        scan();
        ListView devices = list.findViewById(R.id.device_list);
        Host.waitFor("the band in the list", () -> devices.getCount() > 0);
        // Switched off after it was listed but before it is picked, so the connection attempt that
        // follows fails.
        band.switchOff();
        pick();
        // Right after the pick the progress dialog of the connection is up; the test then waits
        // for the app to give up on it.
        assertTrue(BraceletSettingsTest.busy());
        Host.waitFor("the connection given up", () -> !BraceletSettingsTest.busy());
        assertFalse(pinDialog() != null);
        assertTrue(TextUtils.isEmpty(Host.user().braceletAddr));
    }
}
