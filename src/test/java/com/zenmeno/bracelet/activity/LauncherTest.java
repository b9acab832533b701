/*
 * Runs the app from launch under Robolectric against a stub server and checks what first and later
 * runs leave behind. The first-run test walks the guide pager and the profile wheels, then reads
 * the stored user. The targets test fills the profile through Host.profile() and reads the derived
 * targets. The install test watches the firstStart preference and the server's install counter
 * across two launches. The later-run test seeds the server with an account, a user and a sport
 * record, logs in through LoginAsyncTask as an earlier run would, drops the server's sessions and
 * launches again.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.LoginAsyncTask;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SignatureTool;
import com.zenmeno.bracelet.view.MainPageItemViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first run, from the launcher through the guide and the profile to the G1 main page, and later runs. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunGoesFromTheGuideThroughTheProfileToTheG1MainPage() {
        Activity guide = Host.launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // The guide has four pages; the button that leaves it is searched for after moving to the
        // last one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Idles so the pager lays out the page it moved to before its children are searched.
        Host.idle(500);
        // The pager's children are not ordered by page position, so each laid-out page is checked
        // and only a visible guide button is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        Host.idle(500);
        // Leaving the guide stores bracelet type 1, and the main page reached below is the G1 one.
        assertEquals(1, Remember.getInt("braceletType", 0));

        Activity profile = Host.next(guide);
        assertTrue(profile instanceof BasicInfoSetActivity);
        Host.click(profile, R.id.sexLayout);
        // Wheel index 0 is read back below as sex 0.
        Host.pick(0);
        Host.click(profile, R.id.heightLayout);
        // Index 112 on the height wheel is read back as a height of 162.
        Host.pick(112);
        Host.click(profile, R.id.weightLayout);
        // Indices 50 and 5 on the two weight wheels are read back as a weight of 55.5.
        Host.pick(50, 5);
        Host.click(profile, R.id.nextLayout);
        Activity main = Host.next(profile);
        assertTrue(main instanceof MainBraceletG1Activity);

        UserInfo user = Host.user();
        assertEquals(0, user.sex);
        assertEquals(162, user.height);
        assertEquals(55.5f, user.weight, 0.01f);
        assertEquals(1, user.braceletType);
    }

    /** The profile's calorie and mileage targets are worked out from the 10000 steps it sets as the step target. */
    @Test
    public void theProfileWorksOutItsTargetsFromItsStepTarget() {
        // Fills the profile as Host does it, which the first three assertions show as 10000 steps,
        // height 170 and weight 60.
        Host.profile();
        UserInfo user = Host.user();
        assertEquals(10000, user.sportsTarget);
        assertEquals(170, user.height);
        assertEquals(60f, user.weight, 0.01f);
        // For those inputs the targets must come out as 385 and 7892.86, so any change in how they
        // follow from the step target shows up here.
        assertEquals(385, user.calorieTarget);
        assertEquals(7892.86f, user.mileageTarget, 0.01f);
    }

    /** The first launch asks for the permissions; the launch after they are granted sends the install count. */
    @Test
    public void installCountIsSentOnTheLaunchAfterThePermissionsAreGranted() {
        Host.launch();
        // Before the permissions are granted, the preference stays at "install" and no count
        // reaches the server.
        assertEquals("install", Remember.getString("firstStart", ""));
        assertEquals(0, server.installCount);

        Host.grantPermissions();
        Host.launch();
        // The count is sent in the background; the preference turning to "true" marks that it is
        // done, after which the server holds exactly one.
        Host.waitFor("the install count", () -> "true".equals(Remember.getString("firstStart", "")));
        assertEquals(1, server.installCount);
    }

    /** A later run logs in again (its session expired), pulls the server's data and opens the S3 main page. */
    @Test
    public void laterRunLogsInPullsTheServerDataAndOpensTheMainPageOfTheStoredType() {
        JsonObject account = new JsonObject();
        account.addProperty("id", 7);
        account.addProperty("loginName", "amy@example.com");
        // The server keeps the signed form of the password, while the login below is given the
        // plain text.
        account.addProperty("password", SignatureTool.signByMD5("secret1"));
        server.accounts.put(7L, account);
        JsonObject user = new JsonObject();
        for (String[] field : new String[][]{{"id", "71"}, {"accountId", "7"}, {"isMain", "1"}, {"braceletType", "0"},
                {"sex", "1"}, {"age", "30"}, {"height", "165"}, {"weight", "55"}, {"remarksName", "Amy"}, {"sportsTarget", "8000"}}) {
            user.addProperty(field[0], field[1]);
        }
        server.users.put(71L, user);
        Host.grantPermissions();
        login("amy@example.com", "secret1");
        // Marks the first start as done, so the launch goes to StartActivity and not the guide.
        Remember.putString("firstStart", "false");
        // Dropping every session forces the launch to log in again; exactly one session afterwards
        // shows it did so once.
        server.sessions.clear();
        JsonObject sport = new JsonObject();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String[] field : new String[][]{{"BUserId", "71"}, {"type", "1"}, {"startTime", today + " 08:00:00"},
                {"endTime", today + " 08:30:00"}, {"durationTime", "30"}, {"stepNum", "4321"}, {"_t", today + " 09:00:00"}}) {
            sport.addProperty(field[0], field[1]);
        }
        // Today's sport record on the server; its 4321 steps must reach the main page's step tile
        // after the pull.
        server.records.computeIfAbsent("sport", k -> new ArrayList<>()).add(sport);

        Activity start = Host.next(Host.launch());
        assertTrue(start instanceof StartActivity);
        // StartActivity finishes once it has opened the main page.
        Host.waitFor("the main page", () -> start.isFinishing());
        Activity main = Host.next(start);
        assertTrue(main instanceof MainBraceletS3Activity);
        assertEquals(1, server.sessions.size());
        assertEquals("Amy", Host.text(main, R.id.main_page_person_name_tv));
        // Every non-digit is stripped from the tile's text, so only the step number is compared.
        assertEquals("4321", ((MainPageItemViewNew) main.findViewById(R.id.main_page_item_new_step)).getData().replaceAll("\\D", ""));
    }

    /** The login an earlier run left behind, as LoginActivity runs it. */
    private static void login(String name, String password) {
        UserLoginRequestBody body = new UserLoginRequestBody();
        body.loginName = name;
        body.password = password;
        // -1 means no answer yet; the callback stores the login's result code, and 0 means
        // success.
        int[] result = {-1};
        new LoginAsyncTask(Host.app(), name, 0, body, new LoginAsyncTask.LoginCompleteCallback() {
            @Override
            public void onPostLogin(int code) {
                result[0] = code;
            }

            @Override
            public void onPreLogin() {
            }
        }).execute();
        Host.waitFor("the login", () -> result[0] != -1);
        assertEquals(0, result[0]);
    }
}
