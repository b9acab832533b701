package com.zenmeno.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.weltezo.ble.service.BLEService;
import com.weltezo.ble.tools.WeltezoDataHelper;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Robolectric picks this class by its name in place of BraceletApp. It plays the part of the system that the host
 * leaves out: the app's bindService gets the binder of a running BLEService, as on a device. Each test has a new
 * application, as a new process would: the singletons that keep the first context (the database, the service
 * addresses, the Bluetooth record helper) start anew with it, and the static states take their first values.
 */
public class TestBraceletApp extends BraceletApp {
    @Override
    public void onCreate() {
        forget(BraceletSql.class, "sql");
        forget(ServiceUrlsUtil.class, "mInstance");
        forget(WeltezoDataHelper.class, "helper");
        BLEService.CONNECTION_STATE = 1001;
        MainActivity.firstTimeToMainPage = true;
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(new Intent()));
        super.onCreate();
    }

    private static void forget(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
