package com.zenmeno.bracelet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weltezo.ble.service.BLEService;
import com.weltezo.ble.tools.HeartBeatTimerManager;
import com.weltezo.ble.tools.WeltezoDataHelper;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.constants.ConfigUrlConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.widget.WheelView;

import devices.BraceletStandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app as a user meets it under Robolectric: the stub server up, the launcher opened, screens followed. */
public final class Host {
    private Host() {
    }

    public static BraceletApp app() {
        return (BraceletApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the stub server on a free port and points the app's bootstrap address at it. */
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
            T activity = Robolectric.buildActivity(type, intent).setup().get();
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

    /**
     * The state a first run leaves: the permissions granted, the guide seen and the profile made on its screen (opened
     * from the launcher). Returns the profile screen after its "next", which has started the main page.
     */
    public static Activity profile() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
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

    /**
     * Back from {@code shown}, finished with its result, to {@code to}, which opened it for a result: {@code to} was
     * paused and stopped when {@code shown} covered it, gets the result and comes back (restart, start, resume).
     */
    public static void back(Activity shown, Activity to) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(to);
        instrumentation.callActivityOnStop(to);
        shadowOf(to).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        instrumentation.callActivityOnRestart(to);
        instrumentation.callActivityOnStart(to);
        instrumentation.callActivityOnResume(to);
        idle(500);
    }

    /**
     * Clears what an earlier test left in static fields, which outlive it in Robolectric's reused class loader: the
     * database singleton (bound to the earlier test's files), the Bluetooth link state, the frame reader's sync state,
     * the heartbeat timer (bound to the earlier service) and the main page's "first visit in this process".
     */
    public static void fresh() throws ReflectiveOperationException {
        for (Field field : new Field[]{BraceletSql.class.getDeclaredField("sql"), WeltezoDataHelper.class.getDeclaredField("helper"),
                HeartBeatTimerManager.class.getDeclaredField("manager")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        BLEService.CONNECTION_STATE = 1001;
        BLEService.CURRENT_STATE = 10001;
        MainActivity.firstTimeToMainPage = true;
        AppConstants.mainRefreshTag = false;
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
