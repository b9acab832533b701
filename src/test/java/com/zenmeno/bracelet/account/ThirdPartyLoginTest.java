/*
 * Checks the WeChat and QQ sign-ins reached from More, then "log in", against the StubServer. Each
 * test taps a sign-in button and steps into the entry screen. loggedIn then waits for the login
 * page to close and checks the account the server made, the source saved locally, and the main
 * screen that follows.
 */
package com.zenmeno.bracelet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.share.QQEntryActivity;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with WeChat or QQ from More → "log in". */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends AccountJobs {

    /** The server's account for a third-party sign-in, once the app has logged in with it. */
    private JsonObject loggedIn(Activity login, int source, String id) {
        // loginName is "source", the source number, an underscore and the sign-in id; for example,
        // source 1 with id X gives source1_X. The source is kept both in Remember and in the local
        // account row.
        Host.waitFor("the login", login::isFinishing);
        JsonObject account = server.accounts.values().iterator().next();
        assertEquals("source" + source + "_" + id, account.get("loginName").getAsString());
        assertEquals(account.get("id").getAsLong(), AppConstants.CUR_ACCOUNT_ID);
        assertEquals(source, Remember.getInt("current_account_source", -1));
        assertEquals(source, BraceletSql.getInstance(login).getAccountInfoById(AppConstants.CUR_ACCOUNT_ID).source);
        assertTrue(Host.next(login) instanceof MainBraceletG1Activity);
        return account;
    }

    @Test
    public void weChatSignInLogsInWithItsCode() {
        Activity login = loginScreen(more());
        Host.click(login, R.id.login_wechat);
        Activity entry = Host.next(login);
        assertTrue(entry instanceof WXEntryActivity);
        // WeChat answers by opening the entry screen again with its sign-in answer
        Activity answer = Host.next(entry);
        assertTrue(answer instanceof WXEntryActivity);
        // WeChat logs in as source 1, with its auth code as the id.
        loggedIn(login, 1, WXAPIFactory.AUTH_CODE);
        assertEquals(WXAPIFactory.AUTH_CODE, Remember.getString("wechat_code", ""));
    }

    @Test
    public void qqSignInLogsInWithTheOpenIdAndProfile() {
        Activity login = loginScreen(more());
        Host.click(login, R.id.login_qq);
        Activity entry = Host.next(login);
        assertTrue(entry instanceof QQEntryActivity);
        // QQ logs in as source 3, with the open id. The nickname from the QQ profile becomes the
        // account name kept in Remember.
        JsonObject account = loggedIn(login, 3, Tencent.OPEN_ID);
        assertTrue(account.get("nickname").getAsString().length() > 0);
        assertEquals(account.get("nickname").getAsString(), Remember.getString("accountName", ""));
        assertEquals(Tencent.OPEN_ID, Remember.getString("qq_health_open_id", ""));
    }
}
