/*
 * Checks the background work done outside the screens, each time against a fresh stub server.
 * Service addresses are fetched and then cached for the day under a date stored in Remember. Crash
 * reports are written as files and sent at a later call. App usage rows are stored in BraceletSql
 * and uploaded on the next launch. The last test makes the server refuse each call in turn and
 * checks that the cached addresses, the crash file and the usage row are all kept.
 */
package com.zenmeno.bracelet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.server.StubServer;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The upkeep that runs behind the screens: service addresses, crash reports, app usage. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpkeepTest {
    private static final String PHONE = "13800138000";
    /**
     * The date 24 hours before now is given the same format as the stored fetch date. Storing it
     * makes the cached addresses look a day old.
     */
    private static final String YESTERDAY = DateUtil.convertDateToString("yyyy-MM-dd",
            new Date(System.currentTimeMillis() - 86400000L));
    private StubServer server;
    /**
     * Crash reports are kept as files in this folder, so counting its files counts the waiting
     * reports.
     */
    private File crashDir;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        crashDir = new File(Host.app().getFilesDir(), "crash");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void crash() throws InterruptedException {
        // The exception is thrown on a separate thread and not caught, so it reaches the app's
        // crash handler and does not fail the test.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("bracelet crash");
        });
        thread.start();
        // The handler runs on the crashing thread before that thread ends. Joining the thread
        // therefore means the report file already exists before the caller counts files.
        thread.join();
    }

    @Test
    public void serviceAddressesAreFetchedOnceADay() throws Exception {
        ServiceUrlsUtil urls = ServiceUrlsUtil.getInstance(Host.app());
        String first = urls.search("client.logout");
        assertEquals(server.baseUrl() + "/api/client.logout", first);
        assertEquals(DateUtil.getNowTime("yyyy-MM-dd"), Remember.getString("serviceUrlTime", ""));

        // A second server is started while the first one still runs, so the same-day lookup below
        // shows that the cached address is kept.
        StubServer moved = Host.server();
        try {
            assertEquals(first, urls.search("client.logout"));
            Remember.putString("serviceUrlTime", YESTERDAY);
            // Once the stored date is yesterday, the lookup fetches again and returns the address
            // of the second server.
            assertEquals(moved.baseUrl() + "/api/client.logout", urls.search("client.logout"));
        } finally {
            moved.stop();
        }
    }

    @Test
    public void aCrashIsKeptAndSentAtTheNextStart() throws Exception {
        crash();
        assertEquals(1, crashDir.listFiles().length);

        CrashHandler.getInstance().sendPreviousReportsToServer();
        Host.waitFor("the report sent", () -> crashDir.listFiles().length == 0);
        assertTrue(server.crashLogs.get(0).get("content").getAsString().contains("bracelet crash"));
    }

    @Test
    public void appUsageOfALoggedInRunIsUploadedAtTheNextStart() throws Exception {
        Host.register(PHONE, "secret1");
        assertEquals(0, Host.login(PHONE, "secret1"));
        // Pausing and stopping the screen after a login writes exactly one usage row.
        Robolectric.buildActivity(MoreActivity.class).setup().pause().stop();
        assertEquals(1, BraceletSql.getInstance(Host.app()).getAppUsage().size());

        // Marking the app as already started and granting every permission it asks for lets the
        // launch reach the point where pending usage is uploaded.
        Remember.putString("firstStart", "false");
        Shadows.shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Host.follow(Host.launch());
        // The local rows are removed only once the upload is done, so an empty table means the
        // server has them.
        Host.waitFor("the usage uploaded", () -> BraceletSql.getInstance(Host.app()).getAppUsage().isEmpty());
        assertEquals(1, server.appUsage.size());
        assertEquals(AppConstants.CUR_ACCOUNT_ID, server.appUsage.get(0).get("loginID").getAsLong());
    }

    /** A server error keeps the old addresses, the crash report and the usage rows for the next time. */
    @Test
    public void whatTheServerRefusesIsKeptForTheNextTime() throws Exception {
        ServiceUrlsUtil urls = ServiceUrlsUtil.getInstance(Host.app());
        String first = urls.search("client.use_time");
        Remember.putString("serviceUrlTime", YESTERDAY);
        server.failing.put("client.get_service_urls", 1023);
        // When the refetch is refused, the old address is returned. The stored date also stays
        // yesterday, so the next lookup will try again.
        assertEquals(first, urls.search("client.use_time"));
        assertEquals(YESTERDAY, Remember.getString("serviceUrlTime", ""));
        assertTrue(server.refused.contains("client.get_service_urls"));

        server.failing.put("client.save_crash_log", 1023);
        crash();
        CrashHandler.getInstance().sendPreviousReportsToServer();
        // Waiting for the refusal to be recorded ensures the send attempt has finished before the
        // crash file is counted.
        Host.waitFor("the report refused", () -> server.refused.contains("client.save_crash_log"));
        assertEquals(1, crashDir.listFiles().length);

        server.failing.put("client.use_time", 1023);
        Host.register(PHONE, "secret1");
        Host.login(PHONE, "secret1");
        BraceletSql.getInstance(Host.app()).insertAppUsage(AppConstants.CUR_ACCOUNT_ID, 1000, 2000);
        boolean[] done = new boolean[1];
        new UploadTask(Host.app(), null, 4, new UploadTask.OnUploadListener() {
            @Override
            public void onPreUpload() {
            }

            @Override
            public void onPostUpload(boolean allSuccessed, int code) {
                // The flag turns true only for a failed upload that carries the refusal code, so
                // any other result keeps the wait running.
                done[0] = !allSuccessed && code == 1023;
            }
        });
        Host.waitFor("the usage refused", () -> done[0]);
        assertEquals(1, BraceletSql.getInstance(Host.app()).getAppUsage().size());
    }
}
