package com.zenmeno.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

/**
 * Robolectric picks this class by its name in place of BraceletApp. It plays the part of the system that the host
 * leaves out: each test starts the app as a new process does, with its static state fresh (Robolectric keeps one class
 * loader for many tests), and the app's bindService gets the binder of a running BLEService, as on a device.
 */
public class TestBraceletApp extends BraceletApp {
    @Override
    public void onCreate() {
        freshProcess();
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(new Intent()));
        super.onCreate();
    }

    private static void freshProcess() {
        try {
            for (Class<?> type : new Class<?>[]{AppConstants.class, BraceletSql.class, ServiceUrlsUtil.class,
                    PushAgent.class, CommonMethod.class}) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        Class<?> kind = field.getType();
                        field.set(null, !kind.isPrimitive() ? null : kind == boolean.class ? (Object) false
                                : kind == long.class ? (Object) 0L : (Object) 0);
                    }
                }
            }
            AppConstants.timeFormat = 24;
            AppConstants.lanCode = "en-us";
            AppConstants.isAutoUploading = false;
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field stack = ActivityLifecycle.class.getDeclaredField("sActivityStack");
            stack.setAccessible(true);
            stack.set(null, new Stack<>());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
