package com.zenmeno.bracelet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.constants.ConfigUrlConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.AccountInfoJsonByRegistered;
import com.zenmeno.bracelet.entity.json.UserInfoJsonByRegistered;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.LoginAsyncTask;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SignatureTool;
import com.zenmeno.bracelet.view.widget.WheelView;

import devices.BraceletStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app as a user meets it under Robolectric: the stub server up, the launcher opened, screens followed. */
public final class Host {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private Host() {
    }

    public static BraceletApp app() {
        return (BraceletApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stub server on a free port and points the app's bootstrap address at it. A search of an earlier
     * test's thread may still be storing its server's addresses: they are dropped once it is done.
     */
    public static StubServer server() throws IOException {
        StubServer server = StubServer.start(0);
        ConfigUrlConstants.BASE_URL = server.baseUrl();
        return server;
    }

    /** Opens the launcher activity that the manifest names, as a tap on the app's icon does. */
    public static Activity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(launch, 0);
        return open(launch.setClassName(app(), launcher.activityInfo.name));
    }

    /** Creates, starts and resumes the activity the intent names, then lets the main looper run for a while. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            T activity = controller.get();
            CONTROLLERS.put(activity, controller);
            idle(3000);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity that {@code from} started last; fails when it started none. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    /** Follows the screens that finishing activities forward to, from the launcher on. */
    public static Activity follow(Activity shown) {
        for (Intent next; shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null; ) {
            shown = open(next);
        }
        return shown;
    }

    /** Runs the main looper's tasks due in the next {@code millis} of its clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's background threads (HTTP, Bluetooth) run until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 15000;
        long realEnd = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > realEnd && SystemClock.uptimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    public static void click(Activity activity, int id) {
        assertNotNull("no view " + id, activity.findViewById(id));
        activity.findViewById(id).performClick();
        idle(500);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Follows the screens from {@code shown} on, letting each finish in its own time, until one of the given type shows. */
    public static <T extends Activity> T followTo(Activity shown, Class<T> type) {
        while (!type.isInstance(shown)) {
            Activity from = shown;
            waitFor("the screen after " + from.getClass().getSimpleName(), from::isFinishing);
            shown = follow(from);
        }
        return type.cast(shown);
    }

    /** Registers an account with one main G1 user on the server, as SetPasswordActivity does. */
    public static void register(String name, String password) throws IOException {
        AccountInfoJsonByRegistered info = new AccountInfoJsonByRegistered();
        info.regInfo = name;
        info.password = SignatureTool.signByMD5(password);
        UserInfoJsonByRegistered me = new UserInfoJsonByRegistered();
        me.remarksName = "me";
        me.isMain = 1;
        me.sex = 1;
        me.age = 30;
        me.height = 170;
        me.weight = 60;
        me.braceletType = 1;
        info.braceletUsers = Collections.singletonList(me);
        info.scaleUsers = Collections.emptyList();
        info.meterUsers = Collections.emptyList();
        BraceletHelper.getInstance().getUserRegister(app(), info);
    }

    /** Logs in with LoginAsyncTask as LoginActivity does; returns its result code. */
    public static int login(String name, String password) {
        UserLoginRequestBody body = new UserLoginRequestBody();
        body.loginName = name;
        body.password = password;
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        new LoginAsyncTask(app(), name, 0, body, new LoginAsyncTask.LoginCompleteCallback() {
            @Override
            public void onPostLogin(int code) {
                result.set(code);
            }

            @Override
            public void onPreLogin() {
            }
        }).execute();
        waitFor("login", () -> result.get() != Integer.MIN_VALUE);
        return result.get();
    }

    /**
     * The state an earlier run leaves: an account registered on the server from another phone, its name and password
     * stored, the local profile made; then the launcher is opened and followed through the automatic login to the
     * main page, which is returned.
     */
    public static Activity loggedIn(StubServer server, String name) throws IOException {
        register(name, "123456");
        Remember.putString("firstStart", "false");
        Remember.putString("accountName", name);
        Remember.putString("accountPassword", "123456");
        AccountManagerUtil.resetBasicUserInfo(app());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = followTo(launch(), MainActivity.class);
        assertTrue(BraceletApp.isLogin());
        return main;
    }

    /** Takes the phone off every network. */
    public static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The user's yes to the permissions the guide asks for. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The state an earlier run leaves: the permissions granted, the guide done, and the guest account's main user
     * (sex, age) bound to the S3 band at the address. The launcher then opens the S3 main page.
     */
    public static UserInfo s3User(String address, int sex, int age) {
        grantPermissions();
        long id = AccountManagerUtil.resetBasicUserInfo(app());
        UserInfo user = BraceletSql.getInstance(app()).getUserInfo(id, 0);
        user.sex = sex;
        user.age = age;
        user.braceletType = 0;
        user.braceletName = "S3";
        user.braceletAddr = address;
        user.firmwareVersion = 100007;
        BraceletSql.getInstance(app()).updateUser(user);
        AccountManagerUtil.saveCurUserId(id);
        AccountManagerUtil.saveCurBraceletType(0);
        Remember.putString("firstStart", "false");
        return user;
    }

    /**
     * Goes back from the finished activity to the one that started it for a result, as the system does: the caller
     * stopped meanwhile gets the result, then starts and resumes again.
     */
    public static void back(Activity finished, Activity caller) {
        assertTrue(finished.getClass().getSimpleName() + " is not finished", finished.isFinishing());
        ActivityController<?> controller = CONTROLLERS.get(caller);
        controller.pause().stop();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.restart().resume();
        idle(3000);
    }

    /**
     * From the scale's or the meter's main page: opens the users screen with the given view, adds Anna (30, 165 cm) and
     * Ben (41, 180 cm) on its add screen, ticks Ben and goes back.
     */
    public static void addUsersAndChooseBen(Activity main, int usersView) {
        click(main, usersView);
        Activity users = next(main);
        addSimpleUser(users, "Anna", 29, 115);
        addSimpleUser(users, "Ben", 40, 130);
        ((ListView) users.findViewById(R.id.user_setting_lv)).getChildAt(1).findViewById(R.id.user_setting_item_checkbox).performClick();
        click(users, R.id.baseback);
        back(users, main);
    }

    private static void addSimpleUser(Activity users, String name, int ageItem, int heightItem) {
        click(users, R.id.baseEnter);
        Activity add = next(users);
        click(add, R.id.user_remark_name_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ramark_name_et)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        idle(500);
        click(add, R.id.user_age_layout);
        pick(ageItem);
        click(add, R.id.user_height_layout);
        pick(heightItem);
        click(add, R.id.user_save_changes);
        back(add, users);
    }

    /** The text of the web page at the address (the stub server's pages). */
    public static String page(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Turns the wheels of the popup shown last to the items (one index per wheel) and confirms, as the user does. */
    public static void pick(int... items) {
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        int[] wheels = {R.id.wheel_one, R.id.wheel_two, R.id.wheel_three};
        for (int i = 0; i < items.length; i++) {
            ((WheelView) popup.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
        popup.findViewById(R.id.popup_wheel_confirm).performClick();
        idle(500);
    }

    /**
     * The state a first run leaves: the permissions granted, the guide seen and the profile made on its screen (opened
     * from the launcher). Returns the profile screen after its "next", which has started the main page.
     */
    public static Activity profile() {
        grantPermissions();
        Remember.putString("firstStart", "false");
        Activity profile = follow(launch());
        click(profile, R.id.nextLayout);
        return profile;
    }

    /** The current user as stored. */
    public static UserInfo user() {
        return BraceletSql.getInstance(app()).getUserInfo(Remember.getLong("current_user_id", 0), Remember.getLong("current_account_id", 0));
    }

    /** A later run: the profile made and the band bound on it as a bind stores them, the app opened from its icon. */
    public static Activity mainPage(BraceletStandIn band, int type) {
        shadowOf(profile()).getNextStartedActivity();
        UserInfo user = user();
        user.braceletAddr = band.device.getAddress();
        user.braceletName = band.device.getName();
        user.braceletType = type;
        BraceletSql.getInstance(app()).updateUser(user);
        AccountManagerUtil.saveCurBraceletType(type);
        return follow(launch());
    }

    /** Presses a button of the alert dialog shown last. */
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(500);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the pop-up window shown last. */
    public static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Turns the first wheel of the wheel pop-up shown last to the given item and confirms it. */
    public static void wheel(int item) {
        View popup = popup();
        ((WheelView) popup.findViewById(R.id.wheel_one)).setCurrentItem(item);
        popup.findViewById(R.id.popup_wheel_confirm).performClick();
        idle(500);
    }

    /** Opens the activity that {@code from} started last, its intent passed through a parcel as the system does. */
    public static <T extends Activity> T nextParcelled(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return open(sent);
    }

    /** {@code shown} goes to the background as the screen it started covers it: paused and stopped. */
    public static void cover(Activity shown) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(shown);
    }
}
