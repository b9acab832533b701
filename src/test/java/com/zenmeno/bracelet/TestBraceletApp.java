package com.zenmeno.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.db.BraceletSql;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Robolectric picks this class by its name in place of BraceletApp. It plays the part of the system that the host
 * leaves out: the app's bindService gets the binder of a running BLEService, as on a device, and each test's app
 * starts as a new process does: without the database singleton of the test before (whose files are gone), and with
 * the main page's first-visit flag set and the Bluetooth service's state idle.
 */
public class TestBraceletApp extends BraceletApp {
    @Override
    public void onCreate() {
        try {
            Field sql = BraceletSql.class.getDeclaredField("sql");
            sql.setAccessible(true);
            sql.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity.firstTimeToMainPage = true;
        BLEService.CONNECTION_STATE = 1001;
        BLEService.CURRENT_STATE = 10001;
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(new Intent()));
        super.onCreate();
    }
}
