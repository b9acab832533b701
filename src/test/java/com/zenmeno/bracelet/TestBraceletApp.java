package com.zenmeno.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.weltezo.ble.service.BLEService;
import com.weltezo.ble.tools.WeltezoDataHelper;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommonMethod;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric picks this class by its name in place of BraceletApp. It plays the part of the system that the host
 * leaves out: the app's bindService gets the binder of a running BLEService, as on a device. Each test has a new
 * application, as a new process would: the singletons that keep the first context (the database, the service
 * addresses, the Bluetooth record helper) start anew with it, and the static states take their first values (the
 * time of the last click, on an earlier test's clock, is unset).
 */
public class TestBraceletApp extends BraceletApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(BraceletSql.class, "sql", null);
        ReflectionHelpers.setStaticField(ServiceUrlsUtil.class, "mInstance", null);
        ReflectionHelpers.setStaticField(WeltezoDataHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(CommonMethod.class, "lastClickTime", 0L);
        BLEService.CONNECTION_STATE = 1001;
        MainActivity.firstTimeToMainPage = true;
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(new Intent()));
        super.onCreate();
    }
}
