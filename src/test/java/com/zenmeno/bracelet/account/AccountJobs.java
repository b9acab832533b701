package com.zenmeno.bracelet.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.LoginActivity;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SignatureTool;


import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs start from a later run: the first run is done (guide seen, permissions granted, a G1 guest
 * profile), as GuideActivity and BasicInfoSetActivity leave it, Bluetooth is on, and the process is new (no session
 * in memory).
 */
public abstract class AccountJobs {
    protected StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Remember.putString("firstStart", "false");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AccountManagerUtil.saveCurBraceletType(1);
        AccountManagerUtil.saveCurAccountId(0);
        AccountManagerUtil.saveCurSessionID("");
        AccountManagerUtil.saveCurUserId(AccountManagerUtil.resetBasicUserInfo(Host.app()));
        LoginActivity.isLoginSuccess = false;
        AppConstants.isAuthorizedLogin = false;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** An account kept on the server (password as the app sends it, MD5) with its main bracelet user. */
    protected long serverAccount(String name, String password, String userName, int height) {
        long id = 5000 + server.accounts.size();
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("loginName", name);
        a.addProperty("password", SignatureTool.signByMD5(password));
        a.addProperty("isAutoUpload", 1);
        server.accounts.put(id, a);
        JsonObject u = new JsonObject();
        u.addProperty("id", id + 100);
        u.addProperty("accountId", id);
        u.addProperty("isMain", 1);
        u.addProperty("remarksName", userName);
        u.addProperty("height", height);
        u.addProperty("sex", 1);
        u.addProperty("age", 40);
        u.addProperty("weight", 80);
        u.addProperty("unitTag", 1);
        u.addProperty("braceletType", 1);
        server.users.put(id + 100, u);
        return id;
    }

    /** Launcher → G1 main page → its menu → "more". */
    protected Activity more() {
        return more(Host.follow(Host.launch()));
    }

    /** G1 main page → its menu → "more". */
    protected Activity more(Activity main) {
        assertTrue(main instanceof MainBraceletG1Activity);
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_set).performClick();
        Activity more = Host.next(main);
        assertTrue(more instanceof MoreActivity);
        return more;
    }

    /** More → "log in" → LoginActivity. */
    protected Activity loginScreen(Activity more) {
        Host.click(more, R.id.loginLayout);
        return Host.next(more);
    }

    /** Types name and password on the login screen and taps "log in"; returns when the screen closes. */
    protected void logIn(Activity login, String name, String password) {
        Host.type(login, R.id.userName, name);
        Host.type(login, R.id.pwd, password);
        Host.click(login, R.id.login_tv);
        Host.waitFor("login", login::isFinishing);
    }

    /** The next toast's text (waiting for background work to show one). */
    protected String toast() {
        Host.waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Lets the time pass that the app takes for a second tap of a double tap (CommonMethod.isFastDoubleClick). */
    protected static void nextTap() {
        long start = System.currentTimeMillis();
        Host.waitFor("a later tap", () -> System.currentTimeMillis() - start > 800);
    }

    protected static String string(int id) {
        return Host.app().getString(id);
    }
}
