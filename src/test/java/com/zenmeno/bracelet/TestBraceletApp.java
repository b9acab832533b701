package com.zenmeno.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.weltezo.ble.service.BLEService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric picks this class by its name in place of BraceletApp. It plays the part of the system that the host
 * leaves out: the app's bindService gets the binder of a running BLEService, as on a device.
 */
public class TestBraceletApp extends BraceletApp {
    @Override
    public void onCreate() {
        // a new process: the app's singletons that hold the context of an earlier test's app start empty, and the
        // time of the last click (on an earlier test's clock) is unset
        for (String[] field : new String[][]{{"com.zenmeno.bracelet.db.BraceletSql", "sql"},
                {"com.zenmeno.bracelet.http.ServiceUrlsUtil", "mInstance"}, {"com.zenmeno.bracelet.utils.CommonMethod", "lastClickTime"}}) {
            Class<?> type = ReflectionHelpers.loadClass(getClassLoader(), field[0]);
            ReflectionHelpers.setStaticField(type, field[1], field[1].equals("lastClickTime") ? (Object) 0L : null);
        }
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(new Intent()));
        super.onCreate();
    }
}
