/*
 * Checks the ways steps kept on the phone reach the server, plus the QQ Health switch. Before each
 * test an account is registered on the stub server. loginWithSteps then sets that account's
 * auto-upload flag, logs in and stores a row of today's steps for the current user. The tests
 * upload by hand through the dialog tagged "UploadData", or by a connectivity broadcast. They then
 * compare the stub's records with the rows left in the local database. The stub's failing map
 * makes one endpoint answer with a chosen code, to check the failure and 403 paths.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The data kept on the phone goes up to the server, by hand from the main page and More or by itself, and to QQ Health. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static final String PHONE = "13800138000";
    private StubServer server;
    /**
     * One database helper for all tests, taken from the application context so it reads the same
     * store the activities write.
     */
    private BraceletSql sql;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        sql = BraceletSql.getInstance(Host.app());
        Host.register(PHONE, "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in with the account's auto-upload tag set on the server, and keeps today's steps as a sync leaves them. */
    private void loginWithSteps(int autoUpload) {
        // The flag is put on the server's account before the login so the app receives it with the
        // account; the test then inserts the steps after the login, because BUserId comes from
        // CUR_USER_ID, which the login sets.
        server.accounts.values().iterator().next().addProperty("isAutoUpload", autoUpload);
        assertEquals(0, Host.login(PHONE, "secret1"));
        SportData steps = new SportData();
        steps.BUserId = AppConstants.CUR_USER_ID;
        steps.startTime = DateUtil.getNowTime("yyyy-MM-dd") + " 00:00:00";
        steps.endTime = DateUtil.getNowTime("yyyy-MM-dd") + " 00:30:00";
        steps.durationTime = 30;
        steps.stepNum = 4321;
        steps.braceletType = 1;
        // 30 minutes of 4321 steps from midnight today; the upload tests later look for 4321 on
        // the server and for this row to be gone locally.
        sql.insertSport(Collections.singletonList(steps));
    }

    /** Taps OK in the upload dialog, with the current user ticked as it opens. */
    private static void confirmUploadDialog(FragmentActivity screen) {
        // The dialog is found by its fragment tag, so it must already be showing when this is
        // called, that is right after the upload click.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("UploadData");
        Button ok = dialog.getDialog().findViewById(R.id.negativeButton);
        // The OK button has the id negativeButton; checking its label first makes the click below
        // fail loudly if the layout's buttons change.
        assertEquals(screen.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
    }

    private int stepsOnServer() {
        // Reads only the first row under "sport" and gives 0 when the key is absent, so a test
        // without any upload sees 0 and not an exception.
        return server.records.containsKey("sport") ? server.records.get("sport").get(0).get("stepNum").getAsInt() : 0;
    }

    private String toastAfterUpload() {
        // Callers reset ShadowToast before starting the upload, so the first toast that appears is
        // the upload's result.
        Host.waitFor("the upload's end", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void manualUploadFromTheMainPageSendsTheTickedUsersSteps() {
        loginWithSteps(0);
        MainBraceletG1Activity main = Host.open(new Intent(Host.app(), MainBraceletG1Activity.class));
        ShadowToast.reset();
        // On the main page the baseback view starts the manual upload, which opens the dialog
        // confirmed next.
        Host.click(main, R.id.baseback);
        confirmUploadDialog(main);

        assertEquals(Host.app().getString(R.string.upload_success), toastAfterUpload());
        assertEquals(4321, stepsOnServer());
        // After a successful upload the user's local sport rows are empty.
        assertTrue(sql.getSportDataListByUserId(AppConstants.CUR_USER_ID, 0, 1).isEmpty());
    }

    @Test
    public void networkComingUpUploadsWhenTheAccountsAutoUploadIsOn() {
        loginWithSteps(1);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waiting on isAutoUploading as well means the local rows are checked only after the
        // automatic upload has finished, not merely after the server holds the steps.
        Host.waitFor("the steps on the server", () -> stepsOnServer() == 4321 && !AppConstants.isAutoUploading);
        assertTrue(sql.getSportDataListByUserId(AppConstants.CUR_USER_ID, 0, 1).isEmpty());
    }

    /** More's upload offline and with a server error; the main page's upload answered 403 logs the account out. */
    @Test
    public void failedUploadsAreToldAndA403LogsTheAccountOut() {
        loginWithSteps(0);
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        MoreActivity more = Host.open(new Intent(Host.app(), MoreActivity.class));
        // Offline, More's upload shows the check-network toast at once and opens no dialog, so no
        // confirm step follows it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.click(more, R.id.uploadLayout);
        assertEquals(Host.app().getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A failing code other than 403 gives the failure toast, and the row stays in the local
        // database, counted 1 below.
        server.failing.put("bracelet.save_sport_data2", 1023);
        ShadowToast.reset();
        Host.click(more, R.id.uploadLayout);
        confirmUploadDialog(more);
        assertEquals(Host.app().getString(R.string.upload_failure), toastAfterUpload());
        assertEquals(1, sql.getSportDataListByUserId(AppConstants.CUR_USER_ID, 0, 1).size());

        // The same endpoint now answers 403; the main page's upload then clears the account id and
        // session and starts More.
        server.failing.put("bracelet.save_sport_data2", 403);
        MainBraceletG1Activity main = Host.open(new Intent(Host.app(), MainBraceletG1Activity.class));
        ShadowToast.reset();
        Host.click(main, R.id.baseback);
        confirmUploadDialog(main);
        assertEquals(Host.app().getString(R.string.forbidden), toastAfterUpload());
        assertEquals(0, AppConstants.CUR_ACCOUNT_ID);
        assertEquals("", AppConstants.SESSIONID);
        assertEquals(MoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** More's QQ Health switch signs in through QQ and sends the week's steps and sleep there. */
    @Test
    public void qqHealthSwitchSignsInWithQqAndSendsStepsAndSleep() {
        loginWithSteps(0);
        SleepData sleep = new SleepData();
        sleep.BUserId = AppConstants.CUR_USER_ID;
        sleep.belongDate = DateUtil.getNowTime("yyyy-MM-dd");
        sleep.startTime = sleep.belongDate + " 01:00:00";
        sleep.endTime = sleep.belongDate + " 03:00:00";
        sleep.durationTime = 120;
        sleep.braceletType = 1;
        // The sleep row is stored so QQ Health receives two entries, one for steps and one for
        // sleep, matching the wait for size 2.
        sql.insertSleep(Collections.singletonList(sleep));
        MoreActivity more = Host.open(new Intent(Host.app(), MoreActivity.class));
        Host.click(more, R.id.upload_to_qq_tb);
        // The switch starts the QQ sign-in activity; taking it with Host.next lets the flow go on
        // to the sends.
        Host.next(more);

        Host.waitFor("the data at QQ Health", () -> server.qqHealth.size() == 2);
        assertTrue(((ToggleButton) more.findViewById(R.id.upload_to_qq_tb)).isChecked());
        // The open id from the QQ sign-in is kept under "qq_health_open_id" and also goes with
        // each entry sent.
        assertEquals(Tencent.OPEN_ID, Remember.getString("qq_health_open_id", ""));
        JsonObject steps = server.qqHealth.stream().filter(f -> f.get("kind").getAsString().endsWith("steps")).findFirst().get();
        assertEquals("4321", steps.get("steps").getAsString());
        assertEquals(Tencent.OPEN_ID, steps.get("openid").getAsString());
        JsonObject slept = server.qqHealth.stream().filter(f -> f.get("kind").getAsString().endsWith("sleep")).findFirst().get();
        // The 120-minute sleep row is sent as a total_time of "120".
        assertEquals("120", slept.get("total_time").getAsString());
    }

    @Test
    public void qqHealthSwitchOfflineAsksForTheNetwork() {
        loginWithSteps(0);
        MoreActivity more = Host.open(new Intent(Host.app(), MoreActivity.class));
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.click(more, R.id.upload_to_qq_tb);
        assertEquals(Host.app().getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        // Offline, the switch shows the check-network toast and starts no QQ sign-in activity.
        assertNull(shadowOf(more).getNextStartedActivity());
    }
}
