// Stand-in for Umeng push's PushAgent, with no network: register answers DEVICE_TOKEN on the main
// thread, and a test hands the app a pushed message with deliver (its handler's getNotification)
// and a tap on it with click (its click handler's launchApp).
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    public static final String DEVICE_TOKEN = "stub-umeng-device-token";
    private static PushAgent sInstance;
    private final Context mContext;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
    }

    /** Quiet hours; the stand-in posts no notifications anyway. */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(DEVICE_TOKEN);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /** Hands a pushed message to the app's message handler, as Umeng does when one arrives. */
    public static void deliver(UMessage message) {
        sInstance.mMessageHandler.getNotification(sInstance.mContext, message);
    }

    /** Hands a tap on a pushed notification to the app's click handler. */
    public static void click(UMessage message) {
        sInstance.mClickHandler.launchApp(sInstance.mContext, message);
    }
}
