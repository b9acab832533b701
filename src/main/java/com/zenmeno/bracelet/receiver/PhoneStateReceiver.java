/*
 * Listens for phone-state broadcasts and forwards ring, off-hook and idle transitions as app
 * broadcasts meant for the bracelet. It acts only when the app service exists, the BLE connection
 * state equals 1002, the phone-state permission is granted and the current user's notice setting
 * for calls is 1. Two static flags remember the previous state between broadcasts, and they decide
 * which of the three actions is sent. Outgoing calls are only logged.
 */
package com.zenmeno.bracelet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneStateReceiver";
    /**
     * Static so the flag survives between broadcasts within the process, even though a new
     * receiver instance may handle each one.
     */
    private static boolean ifRing = false;      //响铃到空闲状态
    private static boolean ifIdle = false;      //摘机到空闲状态

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BraceletApp.getService() == null || BLEService.CONNECTION_STATE != 1002)
            return;

        //检查权限
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                "android.permission.READ_PHONE_STATE");

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            // Uses user id 0 when no current user is remembered.
            NoticeData noticeData = BraceletSql.getInstance(context)
                    .queryNoticeDataByUserId(Remember.getLong("current_user_id", 0));
            ShowLog.i(TAG, "发送来电广播:  提醒值：" + noticeData.noticePhone);
            // Only a noticePhone value of exactly 1 enables forwarding.
            if(noticeData.noticePhone != 1)
                return;

            int currentApiVersion = Build.VERSION.SDK_INT;
            // On these API levels both flags are forced true on every broadcast, so each state
            // maps straight to one action: RINGING sends incoming, OFFHOOK sends off-hook and IDLE
            // sends idle.
            if (currentApiVersion >= Build.VERSION_CODES.M || currentApiVersion == Build.VERSION_CODES.KITKAT) {
                ifRing = true;
                ifIdle = true;
            }
            // 如果是去电
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                ShowLog.i(TAG, "call OUT:" + phoneNumber);
            } else {// 如果是来电
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Reads the telephony manager's current call state rather than any state carried
                // in the intent.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        ShowLog.e("qwer", "receive ring");
                        // On other API levels a ring is forwarded only after an IDLE has been
                        // seen. For example, starting with both flags false, the sequence IDLE,
                        // RINGING sends the incoming action and clears both flags, so a following
                        // OFFHOOK sends nothing.
                        if (ifIdle) {
                            ifIdle = false;
                            ifRing = false;
                            Intent i1 = new Intent();
                            i1.setAction("com.zenmeno.ble.action_receive_incoming_phone");
                            // Only receivers that hold the BLUETOOTH permission get this
                            // broadcast.
                            context.sendBroadcast(i1,"android.permission.BLUETOOTH");
                        } else
                            ifRing = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        ShowLog.e("qwer", "receive off hook");
                        if (ifRing) {
                            ifRing = false;
                            Intent i1 = new Intent();
                            i1.setAction("com.zenmeno.ble.action_receive_offhook_phone");
                            context.sendBroadcast(i1,"android.permission.BLUETOOTH");
                        } else if (ifIdle) {
                            ifIdle = false;
                            Intent i1 = new Intent();
                            i1.setAction("com.zenmeno.ble.action_receive_idle_phone");
                            context.sendBroadcast(i1,"android.permission.BLUETOOTH");
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        ShowLog.e("qwer", "receive idle");
                        // The idle action goes out only when a ring is pending; ifIdle is set in
                        // both branches so the next ring can be forwarded.
                        if (ifRing) {
                            ifRing = false;
                            ifIdle = true;
                            Intent i1 = new Intent();
                            i1.setAction("com.zenmeno.ble.action_receive_idle_phone");
                            context.sendBroadcast(i1,"android.permission.BLUETOOTH");
                        } else
                            ifIdle = true;
                        break;
                }
            }
        } else
            ShowLog.w(TAG, "发送来电广播:  未开启来电拦截权限！");
    }
}
