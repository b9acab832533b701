/*
 * Drives the app under Robolectric against a stub server, with one account registered before each
 * test, and checks what a login brings back. The first test puts a second user and a row of
 * today's steps on the server. It then walks the guide, profile and login pages and checks that
 * the main page and the local database hold them. The second test keeps a stored login, then
 * clears the server's sessions and changes the password, so the splash sends the user to the login
 * page. With the network gone, the splash goes on to the main page instead.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.json.UserInfoJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.MainItemView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Restore from the server when an account logs in on a fresh install; the splash's login branches. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    /**
     * The account name used both to register in setUp and to type into the login page and the
     * splash's login intent.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Host.register(PHONE, "secret1");
        // The permissions are granted before any activity is launched, so the runtime checks
        // inside the activities the tests walk through find them already held.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Each test gets its stub server from Host.server(), so stopping it here keeps one test's
        // accounts and records from reaching the next.
        server.stop();
    }

    @Test
    public void loggingInOnAFreshInstallBringsBackTheUsersAndTheirSteps() throws Exception {
        // The first key of each map is taken as the registered account and its user; the
        // assertions below depend on that registration being the only entry.
        long account = server.accounts.keySet().iterator().next();
        long me = server.users.keySet().iterator().next();
        UserInfoJson child = new UserInfoJson();
        child.remarksName = "child";
        child.braceletType = 1;
        // Saved under the same account, the child is the second user the restore must bring back,
        // hence the count of 2 asserted after login.
        BraceletHelper.getInstance().saveBraceletUser(ServiceUrlsUtil.getInstance(Host.app()).search("bracelet.save_bracelet_user"),
                account, Collections.singletonList(child));
        SportData steps = new SportData();
        steps.BUserId = me;
        steps.startTime = DateUtil.getNowTime("yyyy-MM-dd") + " 00:00:00";
        steps.endTime = DateUtil.getNowTime("yyyy-MM-dd") + " 00:30:00";
        steps.stepNum = 4321;
        steps.braceletType = 1;
        // The row is built from the entity through Gson so its property names match the SportData
        // fields; the "_t" stamp is added beside them with the current date-time.
        JsonObject row = new Gson().toJsonTree(steps).getAsJsonObject();
        row.addProperty("_t", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
        server.records.computeIfAbsent("sport", k -> new ArrayList<>()).add(row);

        Activity guide = Host.launch();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // Jumps to the fourth guide page and idles so the page change and its layout settle before
        // the buttons are looked at.
        pager.setCurrentItem(3);
        Host.idle(500);
        // The pager can keep several page views as children at once, so each child is checked and
        // only the guide button that is visible gets the click.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        Activity profile = Host.next(guide);
        Host.click(profile, R.id.login_now_tv);
        Activity login = Host.next(profile);
        Host.type(login, R.id.userName, PHONE);
        Host.type(login, R.id.pwd, "secret1");
        Host.click(login, R.id.login_tv);
        // Login goes over the network to the stub, so the test waits until the login page has
        // started its next activity before taking it.
        Host.waitFor("the main page", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = Host.next(login);
        assertTrue(main instanceof MainBraceletG1Activity);

        assertEquals(account, AppConstants.CUR_ACCOUNT_ID);
        // Two users for the account in the local database: the registered one and the child saved
        // on the server before the install ran.
        assertEquals(2, BraceletSql.getInstance(main).getUserInfoByAccountId(account).size());
        assertEquals(me, AppConstants.CUR_USER_ID);
        // The 4321 steps of the server row appear with a grouping separator, which shows the
        // restored row was read for today's total.
        assertEquals("4,321", ((MainItemView) main.findViewById(R.id.main_item_step)).getData());
    }

    /** A later run: the splash logs in with the stored account; a changed password opens the login page, no network skips the login. */
    @Test
    public void splashSendsAChangedPasswordToTheLoginPageAndGoesOnOffline() {
        assertEquals(0, Host.login(PHONE, "secret1"));
        // With firstStart stored as "false" the launch skips the guide, which is why the follow
        // lands on StartActivity below.
        Remember.putString("firstStart", "false");
        server.sessions.clear();
        // Clearing the sessions and changing the password on the server makes the stored
        // credentials fail when the splash logs in again.
        server.accounts.values().iterator().next().addProperty("password", "changed elsewhere");

        Activity start = Host.follow(Host.launch());
        assertTrue(start instanceof StartActivity);
        Host.waitFor("the login page", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("accountName"));
        // The splash passes the stored account name and this request code in the intent that opens
        // the login page.
        assertEquals(1090, next.getIntExtra("requestCode", 0));

        // With no active network the splash does not try the login; after the 3-second idle the
        // next activity is the main page.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = Host.follow(Host.launch());
        Host.idle(3000);
        assertTrue(Host.follow(offline) instanceof MainBraceletG1Activity);
    }
}
