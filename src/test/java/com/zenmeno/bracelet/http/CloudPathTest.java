/*
 * Runs the HTTP client and the upload and download tasks against a stub server. Host supplies both
 * the server and the application context. The first test registers an account, logs in, creates a
 * second profile and a sport record in the local database, and uploads them. It then deletes the
 * database and downloads everything back. The second test drives the login and register screens
 * and reads the toast each one shows.
 */
package com.zenmeno.bracelet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.LoginActivity;
import com.zenmeno.bracelet.activity.RegisteredActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.DownloadTask;
import com.zenmeno.bracelet.utils.UploadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the HTTP client (BraceletHelper) and the tasks that use it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CloudPathTest {
    /**
     * The same number is registered by both tests, so the second attempt in the second test hits
     * an existing account.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // A new stub server is started for each test and stopped in tearDown, so no state on the
        // server is shared between tests.
        server = Host.server();
        app = Host.app();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredAccountLogsInUploadsAndComesBackOnAFreshDatabase() throws Exception {
        Host.register(PHONE, "secret1");
        // A login that succeeds returns 0, and it sets the current account id read on the next
        // line.
        assertEquals(0, Host.login(PHONE, "secret1"));
        BraceletSql sql = BraceletSql.getInstance(app);
        long account = AppConstants.CUR_ACCOUNT_ID;
        UserInfo me = sql.getMainUserInfo(account);
        assertTrue(me.userId > 0);

        // A second profile is stored under the same account, so both the upload and the download
        // have to handle more than one user.
        UserInfo child = new UserInfo();
        child.accountId = account;
        child.braceletRemarksName = "child";
        child.height = 120;
        child.age = 8;
        child.braceletType = 1;
        sql.insertUserInfo(child);
        SportData steps = new SportData();
        steps.BUserId = me.userId;
        steps.startTime = "2026-12-15 08:00:00";
        steps.endTime = "2026-12-15 08:30:00";
        steps.durationTime = 30;
        steps.stepNum = 4321;
        steps.mileage = 3000;
        steps.caloric = 150;
        steps.braceletType = 1;
        sql.insertSport(Arrays.asList(steps));

        // The listener may be called from a worker thread, so the result goes through an
        // AtomicReference and the test polls it with waitFor.
        AtomicReference<String> uploaded = new AtomicReference<>();
        // Only the main user's id is passed, yet both profiles reach the server, as the name check
        // further down shows.
        new UploadTask(app, Arrays.asList(me.userId), new UploadTask.OnUploadListener() {
            @Override
            public void onPreUpload() {
            }

            @Override
            public void onPostUpload(boolean allSuccessed, int code) {
                uploaded.set(allSuccessed + " " + code);
            }
        });
        Host.waitFor("upload", () -> uploaded.get() != null);
        assertEquals("true 0", uploaded.get());
        List<String> names = new ArrayList<>();
        for (JsonObject u : server.users.values()) {
            names.add(u.get("remarksName").getAsString());
        }
        // The main profile arrives under the name "me", followed by the child that was added by
        // hand.
        assertEquals(Arrays.asList("me", "child"), names);
        assertEquals(4321, server.records.get("sport").get(0).get("stepNum").getAsInt());

        // Deleting the database file leaves the device as if freshly installed. The second login
        // and the download must then rebuild both profiles and the step record from the server
        // alone.
        app.deleteDatabase("bracelet.db");
        assertEquals(0, Host.login(PHONE, "secret1"));
        AtomicReference<Boolean> downloaded = new AtomicReference<>();
        new DownloadTask(app, new DownloadTask.OnDownloadListener() {
            @Override
            public void onPreDownload() {
            }

            @Override
            public void onPostDownload(boolean success) {
                downloaded.set(success);
            }
        });
        Host.waitFor("download", () -> downloaded.get() != null);
        assertTrue(downloaded.get());
        assertEquals(2, sql.getUserInfoByAccountId(account).size());
        assertEquals(4321, sql.getStepCountByDay(String.valueOf(me.userId), "2026-12-15", 1).stepNum);
    }

    @Test
    public void wrongPasswordAndAUsedPhoneNumberAreToldToTheUser() throws Exception {
        Host.register(PHONE, "secret1");

        LoginActivity login = Host.open(new Intent(app, LoginActivity.class));
        Host.type(login, R.id.userName, PHONE);
        Host.type(login, R.id.pwd, "wrong12");
        Host.click(login, R.id.login_tv);
        // Waiting for any toast is enough here, because no toast was shown before this point.
        Host.waitFor("login reply", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.user_password_error), ShadowToast.getTextOfLatestToast());

        RegisteredActivity registered = Host.open(new Intent(app, RegisteredActivity.class));
        Host.type(registered, R.id.inputEdt, PHONE);
        ((CheckBox) registered.findViewById(R.id.agreeCheck)).setChecked(true);
        Host.click(registered, R.id.nextLayout);
        // This wait checks the text itself, because the toast from the login screen is still the
        // latest one until the register reply comes in.
        Host.waitFor("verify code reply", () -> app.getString(R.string.user_mobile_repeated).equals(ShadowToast.getTextOfLatestToast()));
        // No verification code was ever issued for the number that is already in use.
        assertEquals(null, server.lastVerifyCode);
    }
}
