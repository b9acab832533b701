package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.server.StubServer;

import devices.BraceletStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The bracelet settings screen (main page menu, "more", "about bracelet"): each setting sent to
 * the band and kept once the band confirms it; the sedentary reminder, the call alert and the firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletSettingsTest {
    private StubServer server;
    private BraceletStandIn band;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    /** Whether the dialog shown last (the progress dialog of a command queue) is still up. */
    public static boolean busy() {
        // Reads only the latest dialog, so it answers false when no dialog was ever shown, and any
        // later dialog hides the progress dialog's state.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The settings screen as the user reaches it, the band's settings read once it opens. */
    public static Activity settings(BraceletStandIn band, int type) {
        // The type passed here is 1 for a G1 and 0 for an S3 in every call below.
        Activity main = Host.mainPage(band, type);
        // Opening the main page starts a sync; the menu is clicked only once its progress dialog
        // has closed.
        Host.waitFor("the sync", () -> !busy());
        Host.click(main, R.id.baseEnter);
        // The settings action of the main page's popup menu opens the "more" screen.
        Host.popup().findViewById(R.id.action_set).performClick();
        Activity more = Host.next(main);
        Host.cover(main);
        Host.click(more, R.id.aboutBraceletLayout);
        Activity set = Host.next(more);
        Host.cover(more);
        // Opening the settings screen reads the band's settings; returning before that ends would
        // let a test race that read.
        Host.waitFor("the settings read", () -> !busy());
        return set;
    }

    /** A setting screen opened from a row, its value picked on the wheel of {@code layout}, then left with "back". */
    private static void pick(Activity set, int row, int layout, int item, int back) {
        // The row opens its setting page; clicking layout opens the wheel, item is the wheel
        // position picked, and back leaves the page, which sends the value.
        Host.click(set, row);
        Activity page = Host.next(set);
        Host.click(page, layout);
        Host.wheel(item);
        Host.click(page, back);
        Host.back(page, set);
        Host.waitFor("the setting sent", () -> !busy());
    }

    /** The value shown on a row of the settings screen. */
    private static String row(Activity set, int row) {
        // Each row includes a shared item layout, so the value is looked up inside the row's own
        // view.
        return ((TextView) set.findViewById(row).findViewById(R.id.main_page_item_new_data_tv)).getText().toString();
    }

    private NoticeData notices() {
        return BraceletSql.getInstance(Host.app()).queryNoticeDataByUserId(Host.user().userId);
    }

    @Test
    public void g1SettingsAreSentToTheBand() {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:88", "G1");
        Activity set = settings(band, 1);

        Host.click(set, R.id.bracelet_setting_page_new_step_view);
        Activity steps = Host.next(set);
        Host.click(steps, R.id.notice_setting_page_step_target_layout);
        // Wheel position 10 gives a step target of 12000, position 2 a step notice of 15000 and
        // position 55 a step length of 75, as the asserts below check.
        Host.wheel(10);
        Host.click(steps, R.id.notice_setting_page_step_notice_layout);
        Host.wheel(2);
        Host.click(steps, R.id.notice_setting_page_step_length_layout);
        Host.wheel(55);
        Host.click(steps, R.id.target_setting_page_back_btn);
        Host.back(steps, set);
        Host.waitFor("the step settings sent", () -> !busy());
        assertEquals(12000, Host.user().sportsTarget);
        assertEquals(15000, notices().noticeStep);
        assertEquals(75, (int) notices().stepLength);
        // The step notice goes out in the payload under 0x92 and the step length under 0x91; the
        // tests compare the whole payloads.
        assertArrayEquals(new byte[]{100, (byte) 0x98, 0x3A, 4}, band.settings.get(0x92));
        assertArrayEquals(new byte[]{75, 90}, band.settings.get(0x91));

        pick(set, R.id.bracelet_setting_page_g1_heart_rate_view, R.id.heart_rate_notice_page_heart_rate_layout, 6,
                R.id.heart_rate_notice_page_back_button);
        // Heart-rate position 6 changes only the first byte of the 0x92 payload, to 110, which the
        // row later shows as "110bpm".
        assertEquals(110, band.settings.get(0x92)[0]);

        Host.click(set, R.id.bracelet_setting_page_new_unit_view);
        // The unit row opens a wheel directly, with no page; position 1 stores unitTag 2 and sends
        // the payload {2}.
        Host.wheel(1);
        Host.waitFor("the unit set", () -> !busy());
        assertEquals(2, Host.user().unitTag);
        assertArrayEquals(new byte[]{2}, band.settings.get(0xB3));

        Host.click(set, R.id.bracelet_setting_page_g1_time_format_view);
        // Position 1 of the time format wheel is the 12-hour format, sent as {2}.
        Host.wheel(1);
        Host.waitFor("the time format set", () -> !busy());
        assertEquals(12, Host.user().timeFormat);
        assertArrayEquals(new byte[]{2}, band.settings.get(0x99));

        // a page left without a change: the notice rows keep the values the band holds
        Host.click(set, R.id.bracelet_setting_page_new_sleep_view);
        Activity sleep = Host.next(set);
        Host.click(sleep, R.id.sleep_notice_page_back_btn);
        Host.back(sleep, set);
        // Coming back from a page reads the band's settings again, so the rows below show what the
        // band holds.
        Host.waitFor("the settings read", () -> !busy());
        assertEquals("15,000steps", row(set, R.id.bracelet_setting_page_new_step_view));
        assertEquals("110bpm", row(set, R.id.bracelet_setting_page_g1_heart_rate_view));
    }

    @Test
    public void s3TemperatureRangeGoesToTheBandAndTheLocalSettingsAreKept() {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:8D", "S3");
        Activity set = settings(band, 0);

        pick(set, R.id.bracelet_setting_page_new_temp_view, R.id.temp_range_notice_page_set_layout, 2,
                R.id.temp_range_notice_page_back_btn);
        // Temperature position 2 stores a range of 6, carried in the fourth byte of the 0x92
        // payload.
        assertEquals(6, notices().noticeTempRange);
        assertEquals(6, band.settings.get(0x92)[3]);

        // the sleep target and the basic metabolism are kept by the app only: no command carries them
        pick(set, R.id.bracelet_setting_page_new_sleep_view, R.id.sleep_notice_page_set_layout, 4,
                R.id.sleep_notice_page_back_btn);
        // Sleep position 4 is 9 hours, kept in minutes (540).
        assertEquals(9 * 60, Host.user().sleepTarget);
        // The temperature row still shows 6 after the sleep page, so the reread on return did not
        // drop the earlier value.
        assertEquals("6℃", row(set, R.id.bracelet_setting_page_new_temp_view));
        // Calorie position 5 is a basic metabolism of 1500, kept per user and account in the
        // database.
        pick(set, R.id.bracelet_setting_page_new_carolie_view, R.id.basci_calorie_page_calorie_layout, 5,
                R.id.basic_carolie_page_back_btn);
        assertEquals(1500, BraceletSql.getInstance(set).queryBasicMetabolicByIds(Host.user().userId, Host.user().accountId));
        assertEquals("1,500kcal", row(set, R.id.bracelet_setting_page_new_carolie_view));
    }

    @Test
    public void g1SedentaryReminderIsSetOnTheBand() {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:89", "G1");
        Activity set = settings(band, 1);
        Host.click(set, R.id.bracelet_setting_page_new_sedentary_view);
        Activity sedentary = Host.nextParcelled(set);
        ((ToggleButton) sedentary.findViewById(R.id.sedentarySwitch)).setChecked(true);
        Host.click(sedentary, R.id.start_time_layout);
        // Start hour 10; then an end hour of 8, before the start, which the page refuses.
        Host.wheel(10);
        // an end before the start is refused and the end stays
        Host.click(sedentary, R.id.end_time_layout);
        Host.wheel(8);
        assertEquals(sedentary.getString(R.string.reportShare_time_error1), Host.toast());
        // The refused end leaves the end time at the 18:00 the page showed before.
        assertEquals("18:00", Host.text(sedentary, R.id.end_time_tv));
        Host.click(sedentary, R.id.end_time_layout);
        Host.wheel(17);
        Host.click(sedentary, R.id.baseback);
        Host.back(sedentary, set);
        Host.waitFor("the sedentary reminder set", () -> !busy());
        // The reminder goes out as one 0x9A payload holding the hours 10 and 17, and the second
        // byte of the 0x95 payload switches it on.
        assertArrayEquals(new byte[]{0x3E, 10, 0, 17, 0}, band.settings.get(0x9A));
        assertEquals(1, band.settings.get(0x95)[1]);
        assertEquals(1, notices().noticeSedentary);
    }

    @Test
    public void aRingingPhoneIsToldToTheG1() throws Exception {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:8A", "G1");
        // All three bytes under 0x95 start at 0, so the call alert begins switched off and the
        // wheel below turns it on.
        band.settings.put(0x95, new byte[]{0, 0, 0});
        // The call alert needs CALL_PHONE, granted before the screen opens.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity set = settings(band, 1);
        Host.click(set, R.id.bracelet_setting_page_new_phone_view);
        Host.wheel(1);
        Host.waitFor("the call alert set", () -> !busy());
        assertEquals(1, band.settings.get(0x95)[0]);
        assertEquals(1, notices().noticePhone);

        TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow reports a ringing phone for the receiver to read.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // the system hands the call state to the receivers the manifest declares for it
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).setPackage(Host.app().getPackageName());
        // Stands in for the system: every receiver the manifest declares for this action in the
        // app's package is made through its no-argument constructor and given the intent directly.
        for (ResolveInfo receiver : Host.app().getPackageManager().queryBroadcastReceivers(ringing, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(Host.app(), ringing);
        }
        // The alert is sent as a command under 0x97, recorded in received rather than in settings.
        Host.waitFor("the band told", () -> band.received.containsKey(0x97));
        assertArrayEquals(new byte[]{1}, band.received.get(0x97));
    }

    /** The settings page of a G1 band that fails the given number of firmware packets, with V1.0.00.08 on the server. */
    private Activity settingsWithFirmware08(int packetErrors) {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:8B", "G1");
        band.packetErrors = packetErrors;
        byte[] image = new byte[14 * 30];
        System.arraycopy("V1.0.00.08".getBytes(), 0, image, 0, 10);
        // Slot 1, the same number as the G1 type passed to settings(); 100008 is the server's
        // version, against 100007 stored for the user elsewhere.
        server.firmware[1] = image;
        server.firmwareVersion[1] = 100008;
        // Reports external storage as mounted for the firmware download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return settings(band, 1);
    }

    /** Takes the offered update and waits until the band runs V1.0.00.08. */
    private void upgrade(Activity set) {
        Host.click(set, R.id.bracelet_setting_page_new_bracelet_upgrade_layout);
        // The update prompt is told from other alert dialogs by its title.
        Host.waitFor("the update offered", () -> set.getString(R.string.firmware_update_title)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // On this prompt the negative button is the one that takes the update.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        Host.waitFor("the upgrade", () -> "V1.0.00.08".equals(band.version) && !busy());
    }

    @Test
    public void g1FirmwareIsDownloadedAndSentToTheBand() {
        Activity set = settingsWithFirmware08(0);
        assertEquals("V1.0.00.07", Host.text(set, R.id.bracelet_setting_page_new_bracelet_version_tv));

        upgrade(set);
        assertEquals("V1.0.00.08", Host.text(set, R.id.bracelet_setting_page_new_bracelet_version_tv));
        assertEquals(100008, Host.user().firmwareVersion);
        // Starts below any progress a bar can show, so no progress bar in any dialog makes the
        // assert fail.
        int shown = -1;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ProgressBar progress = dialog.findViewById(R.id.update_progress);
            if (progress != null) {
                // Dialogs that hold no update_progress bar are skipped; the highest progress any
                // bar reached is kept.
                shown = Math.max(shown, progress.getProgress());
            }
        }
        assertTrue("progress " + shown, shown > 0);
    }

    /** A frame-number error on the first firmware packet has it sent again, and the update still ends. */
    @Test
    public void aFrameErrorOnTheFirstFirmwarePacketHasItSentAgain() {
        upgrade(settingsWithFirmware08(1));
        assertEquals(0, band.packetErrors);
    }

    @Test
    public void aFirmwareThatCannotBeDownloadedIsNotOffered() {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:8E", "G1");
        // The server announces a newer version but has no image for it, so the download fails.
        server.firmware[1] = null;
        server.firmwareVersion[1] = 100008;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity set = settings(band, 1);
        Host.click(set, R.id.bracelet_setting_page_new_bracelet_upgrade_layout);
        Host.waitFor("the failure", () -> set.getString(R.string.download_firmware_fail).equals(Host.toast()));
        // The band keeps the version it started with.
        assertEquals("V1.0.00.07", band.version);
    }
}
