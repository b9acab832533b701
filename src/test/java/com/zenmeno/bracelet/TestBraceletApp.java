package com.zenmeno.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;

/**
 * Robolectric picks this class by its name in place of BraceletApp. It plays the part of the system that the host
 * leaves out: the app's bindService gets the binder of a running BLEService, as on a device.
 */
public class TestBraceletApp extends BraceletApp {
    @Override
    public void onCreate() {
        // Robolectric keeps static fields from test to test. A new process starts with a database singleton of its
        // own (not the last test's, which writes to that test's folder), with AppConstants as first set, with no
        // activity counted as started and no click seen.
        try {
            Field sql = BraceletSql.class.getDeclaredField("sql");
            sql.setAccessible(true);
            Constructor<BraceletSql> create = BraceletSql.class.getDeclaredConstructor(Context.class);
            create.setAccessible(true);
            sql.set(null, create.newInstance(this));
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
            Field foreground = ActivityLifecycle.class.getDeclaredField("foregroundNum");
            foreground.setAccessible(true);
            foreground.setInt(ActivityLifecycle.getInstance(), 0);
            ActivityLifecycle.getActivityStack().clear();
            Field lastClick = CommonMethod.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException | IOException e) {
            throw new AssertionError(e);
        }
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(new Intent()));
        super.onCreate();
    }
}
