package com.zenmeno.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.weltezo.ble.service.BLEService;
import com.weltezo.ble.tools.HeartBeatTimerManager;
import com.weltezo.ble.tools.WeltezoDataHelper;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.bluetoothlegatt.MeterBluetoothService;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

/**
 * Robolectric picks this class by its name in place of BraceletApp. It plays the part of the system that the host
 * leaves out: the app's bindService gets the binder of a running BLEService, as on a device. Each test has a new
 * application, as a new process would: the singletons that keep the first context (the database, the service
 * addresses, the Bluetooth record helper and heartbeat, the push agent, the event bus) start anew with it, and the static states
 * take their first values.
 */
public class TestBraceletApp extends BraceletApp {
    @Override
    public void onCreate() {
        // as in a new process, the worker threads of the test before (HTTP calls, database work) have ended
        try {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(
                    t -> t.getName().matches("Thread-\\d+|AsyncTask #\\d+") && t.getState() == Thread.State.RUNNABLE)) {
                Thread.sleep(20);
            }
            // at once a database of this application's own, so that a thread the last test left running finds no gap
            // in which to make one on that test's folder
            Constructor<BraceletSql> sql = BraceletSql.class.getDeclaredConstructor(Context.class);
            sql.setAccessible(true);
            set(BraceletSql.class, "sql", null, sql.newInstance(this));
            forget(ServiceUrlsUtil.class, "mInstance");
            forget(WeltezoDataHelper.class, "helper");
            forget(HeartBeatTimerManager.class, "manager");
            forget(PushAgent.class, "sInstance");
            forget(EventBus.class, "defaultInstance");
            // AppConstants as its class first sets them
            byte[] bytes = AppConstants.class.getResourceAsStream("AppConstants.class").readAllBytes();
            Class<?> fresh = new ClassLoader(null) {
                Class<?> define() {
                    return defineClass(null, bytes, 0, bytes.length);
                }
            }.define();
            for (Field field : fresh.getFields()) {
                if (!Modifier.isFinal(field.getModifiers())) {
                    AppConstants.class.getField(field.getName()).set(null, field.get(null));
                }
            }
            set(ActivityLifecycle.class, "foregroundNum", ActivityLifecycle.getInstance(), 0);
            ActivityLifecycle.getActivityStack().clear();
            set(CommonMethod.class, "lastClickTime", null, 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // a new process has no crash handler yet (one set by the app in another Robolectric sandbox would chain to this one)
        Thread.setDefaultUncaughtExceptionHandler(null);
        BLEService.CONNECTION_STATE = 1001;
        BLEService.CURRENT_STATE = 10001;
        MeterBluetoothService.CONNECTION_STATE = MeterBluetoothService.STATE_DISCONNECTED;
        MainActivity.firstTimeToMainPage = true;
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(new Intent()));
        super.onCreate();
    }

    private static void forget(Class<?> type, String field) throws ReflectiveOperationException {
        set(type, field, null, null);
    }

    private static void set(Class<?> type, String field, Object owner, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
