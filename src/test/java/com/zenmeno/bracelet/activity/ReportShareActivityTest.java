/*
 * Checks health-report sharing under Robolectric. setUp logs in on the stub server through
 * Host.loggedIn and goes from the main page's menu through More to ReportShareActivity. Each test
 * clicks a share target and then reads what the server's shares map holds, the latest toast, or
 * the intent the app starts. openWhenStarted lets a test open a target's entry screen once the app
 * has started it, skipping any intents started before it.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.share.FacebookShareActivity;
import com.zenmeno.bracelet.share.QQEntryActivity;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A health report shared from More: the server's share address, sent through WeChat and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ReportShareActivityTest {
    private StubServer server;
    private Activity share;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Activity main = Host.loggedIn(server, "13800000001");
        Host.click(main, R.id.baseEnter);
        // The header button opens a popup menu, and its action_set item leads to More.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_set).performClick();
        Activity more = Host.next(main);
        Host.click(more, R.id.reportShareLayout);
        share = Host.next(more);
        assertTrue(share instanceof ReportShareActivity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the app to start the share screen of the SDK (other intents pass by), then opens it. */
    private static void openWhenStarted(Class<?> screen) {
        Host.waitFor(screen.getSimpleName(), () -> {
            // getNextStartedActivity removes each intent it returns, so unrelated intents are
            // dropped until the wanted screen shows up.
            Intent next = shadowOf(Host.app()).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && screen.getName().equals(next.getComponent().getClassName())
                    && Host.open(next) != null;
        });
    }

    @Test
    public void theStepsAndSleepReportIsSharedThroughWeChatAndFacebook() throws Exception {
        // Steps starts out chosen; clicking the sleep row adds sleep, and the page check below
        // shows heart rate was left out.
        assertTrue(((CheckBox) share.findViewById(R.id.stepChb)).isChecked());
        Host.click(share, R.id.sleepLayout);
        Host.click(share, R.id.share_to_wechat);
        openWhenStarted(WXEntryActivity.class);
        // The success toast shows once the WeChat entry screen has been opened.
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.shares.values().iterator().next();
        // The server records the chosen report kinds as one comma-separated string.
        assertEquals("1,4", sent.get("type").getAsString());
        assertEquals(AppConstants.CUR_USER_ID, sent.get("userId").getAsLong());

        Host.click(share, R.id.share_to_facebook);
        // The Facebook screen is started only after the app gets the share address from the
        // server.
        Host.waitFor("the share address", () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent facebook = shadowOf(share).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), facebook.getComponent().getClassName());
        // Fetches the shared page, which must list steps and sleep and leave out heart rate.
        String page = Host.page(facebook.getStringExtra("shareUrl"));
        assertTrue(page, page.contains("Steps: 0") && page.contains("Sleep") && !page.contains("Heart rate"));
        assertTrue(Host.open(facebook).isFinishing());
    }

    @Test
    public void aQqShareTellsItsResult() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers a package with this name, so the app finds the QQ package installed.
        shadowOf(Host.app().getPackageManager()).installPackage(qq);
        // Cleared so only a toast from this share can end the wait.
        ShadowToast.reset();
        Host.click(share, R.id.share_to_qq);
        openWhenStarted(QQEntryActivity.class);
        Host.waitFor("the result", () -> share.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefusedOrOfflineShareSaysSoAndSendsNothing() {
        // Makes the server answer this call with code 1023.
        server.failing.put("bracelet.share_health_data", 1023);
        Host.click(share, R.id.share_to_facebook);
        Host.waitFor("the answer", () -> share.getString(R.string.share_faile).equals(ShadowToast.getTextOfLatestToast()));
        Host.offline();
        Host.click(share, R.id.share_to_wechat);
        // Offline, the network message shows at once, with no wait, and neither attempt stores a
        // share.
        assertEquals(share.getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        assertTrue(server.shares.isEmpty());
    }

    @Test
    public void aShareAfterARefusedOneAsksFromTheDaysStart() {
        server.failing.put("bracelet.share_health_data", 1023);
        Host.click(share, R.id.share_to_facebook);
        Host.waitFor("the answer", () -> share.getString(R.string.share_faile).equals(ShadowToast.getTextOfLatestToast()));
        server.failing.clear();
        Host.click(share, R.id.share_to_facebook);
        Host.waitFor("the share", () -> !server.shares.isEmpty());
        // After a refused share, the next one starts from midnight of today.
        assertEquals(DateUtil.getNowTime("yyyy-MM-dd") + " 00:00:00",
                server.shares.values().iterator().next().get("startTime").getAsString());
    }
}
