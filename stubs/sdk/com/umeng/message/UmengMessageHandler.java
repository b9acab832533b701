// Stand-in for Umeng push's UmengMessageHandler: what the app does with an arriving message.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** The notification to show; the stand-in shows none unless the app builds one. */
    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
