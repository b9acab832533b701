/*
 * Runs three one-shot countdowns for Bluetooth work: a connection timeout, a command timeout and
 * an automatic disconnect. When a countdown expires it announces this as a broadcast intent. A
 * single shared instance owns one timer and its current task per countdown, and stores the context
 * statically so the static task classes can send broadcasts. A start call creates the timer if it
 * is absent and schedules a fresh task after the configured delay in milliseconds. A cancel call
 * stops the timer and clears both fields, so the next start builds a new timer.
 */
package com.weltezo.ble.tools;

import android.content.Context;
import android.content.Intent;

import com.zenmeno.bracelet.utils.ShowLog;

import java.util.TimerTask;

public class TimerManager {
    private static final String TAG = "TimerManager";
    /**
     * The constant ACTION_CONNECTION_TIMEOUT.
     */
    public static final String ACTION_CONNECTION_TIMEOUT = "com.zenmeno.ble.action_connection_timeout";
    /**
     * The constant ACTION_SEND_COMMAND_TIMEOUT.
     */
    public static final String ACTION_SEND_COMMAND_TIMEOUT = "com.zenmeno.ble.action_send_command_timeout";
    /**
     * The constant ACTION_AUTO_DISCONNECT_BLE.
     */
    public static final String ACTION_AUTO_DISCONNECT_BLE = "com.zenmeno.ble.action_auto_disconnect_ble";
    /**
     * A null timer means that countdown is not running or was cancelled.
     */
    private Timer connectionTimer;
    private TimerTask sendConnectionTimeOutTask;
    private Timer sendCommandTimer;
    private TimerTask sendCommandTimeOutTask;
    private Timer autoDisconnectBLETimer;
    private TimerTask autoDisconnectBLETask;
    private volatile static TimerManager manager;
    /**
     * 12000 ms, 12 seconds, until the connection-timeout broadcast. It can be changed through
     * `setMaxConnectTime`.
     */
    private int MAX_CONNECT_TIME = 12000;
    /**
     * 1000 ms for the command timeout. It is fixed, with no setter.
     */
    private static final int MAX_SEND_COMMAND_TIMES = 1000;
    /**
     * 300000 ms, 5 minutes, before the auto-disconnect broadcast.
     */
    private int MAX_AUTO_DISCONNECT_TIMES = 300000;

    /**
     * Static so the nested task classes can reach it. It holds whatever context the first
     * `getInstance` call passed.
     */
    private static Context context;

    @SuppressWarnings("unused")
    private TimerManager(Context context) {
        TimerManager.context = context;
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static TimerManager getInstance(Context context) {
        // Created on the first call. Later calls return the same object and do not replace the
        // stored context.
        if (manager == null) {
            manager = new TimerManager(context);
        }
        return manager;
    }

    /**
     * Sets max connect time.
     *
     * @param times the times
     */
    public void setMaxConnectTime(int times) {
        // Zero or negative values are ignored and the previous delay stays. A change only affects
        // timers started afterwards.
        if (times > 0) {
            MAX_CONNECT_TIME = times;
        }
    }

    /**
     * Sets auto disconnect times.
     *
     * @param times the times
     */
    public void setAutoDisconnectTimes(int times) {
        if (times > 0) {
            MAX_AUTO_DISCONNECT_TIMES = times;
        }
    }

    public void startConnectTimer() {
        synchronized (TimerManager.class) {
            // A cancelled `Timer` rejects new schedules, so a null timer is replaced with a new
            // one here.
            if (connectionTimer == null) {
                connectionTimer = new Timer();
            }
            // A `TimerTask` can be scheduled only once, so each start needs a new instance.
            // Starting twice without cancelling leaves two pending tasks on the same timer.
            sendConnectionTimeOutTask = new SendConnectionTimeOutTask();
            connectionTimer.schedule(sendConnectionTimeOutTask, MAX_CONNECT_TIME);
        }
    }

    public void cancelConnectTimer() {
        synchronized (TimerManager.class) {
            if (connectionTimer != null) {
                // `Timer.cancel` discards every task still scheduled on this timer and ends its
                // thread. The null assignment then lets the next start create a working timer.
                connectionTimer.cancel();
                if (connectionTimer != null) {
                    connectionTimer.purge();
                }
                connectionTimer = null;
            }
            if (sendConnectionTimeOutTask != null) {
                sendConnectionTimeOutTask.cancel();
                sendConnectionTimeOutTask = null;
            }
        }
    }

    /**
     * `schedule` can throw `IllegalStateException`, for example when the timer has already been
     * cancelled. Callers must handle the declared exception.
     */
    public void startSendCommandTimer() throws Exception {
        synchronized (TimerManager.class) {
            if (sendCommandTimer == null) {
                sendCommandTimer = new Timer();
            }
            sendCommandTimeOutTask = new SendCommandTimeOutTask();
            sendCommandTimer.schedule(sendCommandTimeOutTask, MAX_SEND_COMMAND_TIMES);
        }
    }

    public void cancelSendCommandTimer() {
        synchronized (TimerManager.class) {
            if (sendCommandTimer != null) {
                sendCommandTimer.cancel();
                if (sendCommandTimer != null) {
                    sendCommandTimer.purge();
                    sendCommandTimer = null;
                }
            }
            if (sendCommandTimeOutTask != null) {
                sendCommandTimeOutTask.cancel();
                sendCommandTimeOutTask = null;
            }
        }
    }

    @Deprecated
    public void startAutoDisconnectBLETimer() {
        synchronized (TimerManager.class) {
            if (autoDisconnectBLETimer == null) {
                autoDisconnectBLETimer = new Timer();
            }
            autoDisconnectBLETask = new AutoDisconnectBLETask();
            autoDisconnectBLETimer.schedule(autoDisconnectBLETask, MAX_AUTO_DISCONNECT_TIMES);
        }
    }

    @Deprecated
    public void cancelAutoDisconnectBLETimer() {
        if (autoDisconnectBLETimer != null) {
            autoDisconnectBLETimer.cancel();
            autoDisconnectBLETimer.purge();
            autoDisconnectBLETimer = null;
        }
        if (autoDisconnectBLETask != null) {
            autoDisconnectBLETask.cancel();
            autoDisconnectBLETask = null;
        }
    }

    @Deprecated
    public void resetAutoDisconnectBLETimer() {
        // Cancelling first and then starting resets the countdown to the full delay on a fresh
        // timer.
        cancelAutoDisconnectBLETimer();
        startAutoDisconnectBLETimer();
    }

    private static class Timer extends java.util.Timer {

    }

    private static class SendConnectionTimeOutTask extends TimerTask {

        @Override
        public void run() {
            Intent intent = new Intent(ACTION_CONNECTION_TIMEOUT);

            // Sent with a required permission, so only receivers holding the Bluetooth permission
            // get the timeout.
            context.sendBroadcast(intent, "android.permission.BLUETOOTH");

        }
    }

    private static class SendCommandTimeOutTask extends TimerTask {
        @Override
        public void run() {
            Intent intent = new Intent(ACTION_SEND_COMMAND_TIMEOUT);
            context.sendBroadcast(intent, "android.permission.BLUETOOTH");

        }
    }

    private static class AutoDisconnectBLETask extends TimerTask {
        @Override
        public void run() {
            Intent intent = new Intent(ACTION_AUTO_DISCONNECT_BLE);
            context.sendBroadcast(intent, "android.permission.BLUETOOTH");
            // Logs when the auto-disconnect broadcast fires, together with the current time in
            // milliseconds.
            ShowLog.w(TAG, "auto disconnect task execute, time -> " + Tool.getCurrentTimeMs());
        }
    }


}
