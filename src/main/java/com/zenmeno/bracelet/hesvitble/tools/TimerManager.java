/*
 * Keeps three independent one-shot timeouts for the Bluetooth link (connection, command reply and
 * idle auto-disconnect), each announced by broadcasting an intent whose receivers must hold the
 * BLUETOOTH permission. A start method lazily builds a Timer and a TimerTask, then schedules the
 * task once after its configured delay. The matching cancel method stops the timer and clears both
 * fields, so the next start builds fresh ones. Callers should pair each start with a cancel,
 * because a task that is already scheduled cannot be scheduled again. Delays changed through the
 * setters take effect at the next start.
 */
package com.zenmeno.bracelet.hesvitble.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

    public static final String ACTION_CONNECTION_TIMEOUT = "com.zenmeno.ble.action_connection_timeout";
    public static final String ACTION_SEND_COMMAND_TIMEOUT = "com.zenmeno.ble.action_send_command_timeout";
    public static final String ACTION_AUTO_DISCONNECT_BLE = "com.zenmeno.ble.action_auto_disconnect_ble";
    
    private static final String TAG = "TimerManager";

    private Context context;

    private Timer connectionTimer;
    private Timer sendCommandTimer;
    private Timer autoDisconnectBLETimer;
    private TimerTask sendConnectionTimeOutTask;
    private TimerTask sendCommandTimeOutTask;
    private TimerTask autoDisconnectBLETask;
    /**
     * Single shared instance, volatile so that the double-checked creation in getInstance
     * publishes a fully built object to other threads.
     */
    private volatile static TimerManager manager;

    /**
     * Delays are in milliseconds: 10 * 1000 = 10000 for the connection, 200 for a command reply,
     * and 5 * 60 * 1000 = 300000 for auto-disconnect.
     */
    private int MAX_CONNECT_TIME = 10 * 1000; // 10秒超时
    private int MAX_SEND_COMMAND_TIMES = 200; // ms 超时相应失败
    private int MAX_AUTO_DISCONNECT_TIMES = 5 * 60 * 1000; // ms 300秒后自动断开连接

    private TimerManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is stored; later calls return the same instance
     * and ignore their argument.
     */
    public static TimerManager getInstance(Context context) {
        if (manager == null) {
            synchronized (TimerManager.class) {
                if (manager == null) {
                    manager = new TimerManager(context);
                }
            }
        }
        return manager;
    }

    public void setMaxConnectTime(int times) {
        // Zero or negative values are ignored and the previous delay is kept; a new value affects
        // only tasks scheduled after it.
        if (times > 0) {
            MAX_CONNECT_TIME = times;
        }
    }

    public void setMaxSendCommandTimes(int times) {
        if (times > 0) {
            MAX_SEND_COMMAND_TIMES = times;
        }
    }
    
    public void setAutoDisconnectTimes(int times) {
        if (times > 0) {
            MAX_AUTO_DISCONNECT_TIMES = times;
        }
    }

    public void startConnectTimer() {

        if (connectionTimer == null) {
            synchronized (TimerManager.class) {
                if (connectionTimer == null) {
                    connectionTimer = new Timer();
                }
            }
        }

        if (sendConnectionTimeOutTask == null) {
            synchronized (TimerManager.class) {
                if (sendConnectionTimeOutTask == null) {
                    sendConnectionTimeOutTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own background thread, not the thread that
                            // called startConnectTimer.
                            Log.w(TAG, "send connection time out broadcast, time -> " + Tool.getCurrentTimeMs());
                            Intent intent = new Intent(ACTION_CONNECTION_TIMEOUT);
                            context.sendBroadcast(intent, android.Manifest.permission.BLUETOOTH);
                        }
                    };
                }
            }
        }
        // Timer.schedule throws IllegalStateException if this task is already scheduled, as when
        // start is called twice without a cancel; the exception is only printed here, so the first
        // countdown keeps running.
        try {
            connectionTimer.schedule(sendConnectionTimeOutTask, MAX_CONNECT_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelConnectTimer() {
        if (connectionTimer != null) {
            // A cancelled Timer can never schedule again, so the field is nulled below and the
            // next start creates a new Timer and task.
            connectionTimer.cancel();
            connectionTimer.purge();
            if (sendConnectionTimeOutTask != null) {
                sendConnectionTimeOutTask.cancel();
                sendConnectionTimeOutTask = null;
            }
            connectionTimer = null;
        }
    }

    public void startSendCommandTimer() throws Exception {
        if (sendCommandTimer == null) {
            synchronized (TimerManager.class) {
                if (sendCommandTimer == null) {
                    sendCommandTimer = new Timer();
                }
            }
        }

        if (sendCommandTimeOutTask == null) {
            synchronized (TimerManager.class) {
                if (sendCommandTimeOutTask == null) {
                    sendCommandTimeOutTask = new TimerTask() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(ACTION_SEND_COMMAND_TIMEOUT);
                            context.sendBroadcast(intent, android.Manifest.permission.BLUETOOTH);
                            Log.w(TAG, "send command time out task, time -> " + Tool.getCurrentTimeMs());
                        }

                    };
                }
            }
        }
        // Unlike the other two start methods, a repeated call without cancelSendCommandTimer lets
        // the IllegalStateException from schedule reach the caller.
        sendCommandTimer.schedule(sendCommandTimeOutTask, MAX_SEND_COMMAND_TIMES);
    }

    public void cancelSendCommandTimer() {
        if (sendCommandTimer != null) {
            sendCommandTimer.cancel();
            sendCommandTimer.purge();
            if (sendCommandTimeOutTask != null) {
                sendCommandTimeOutTask.cancel();
                sendCommandTimeOutTask = null;
            }
            sendCommandTimer = null;
        }
    }
    
    public void startAutoDisconnectBLETimer() {
        if (autoDisconnectBLETimer == null) {
            synchronized (TimerManager.class) {
                if (autoDisconnectBLETimer == null) {
                    autoDisconnectBLETimer = new Timer();
                }
            }
        }

        if (autoDisconnectBLETask == null) {
            synchronized (TimerManager.class) {
                if (autoDisconnectBLETask == null) {
                    autoDisconnectBLETask = new TimerTask() {
                        @Override
                        public void run() {

                            Log.w(TAG, "auto disconnect task execute, time -> " + Tool.getCurrentTimeMs());
                            
                            Intent intent = new Intent(ACTION_AUTO_DISCONNECT_BLE);
                            context.sendBroadcast(intent, android.Manifest.permission.BLUETOOTH);
                        }

                    };
                }
            }
        }
        // The same double-scheduling case is caught here, and the log line records that a
        // countdown is already pending.
        try {
            autoDisconnectBLETimer.schedule(autoDisconnectBLETask, MAX_AUTO_DISCONNECT_TIMES);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "auto disconnect task has been scheduled");
        }
    }

    /**
     * Cancelling first discards the pending task and timer, so the following start counts a full
     * MAX_AUTO_DISCONNECT_TIMES from now, for example another 300000 ms with the default.
     */
    public void resetAutoDisconnectBLETimer(){
        cancelAutoDisconnectBLETimer();
        startAutoDisconnectBLETimer();
    }
    
    public void cancelAutoDisconnectBLETimer() {
        if (autoDisconnectBLETimer != null) {
        	autoDisconnectBLETimer.cancel();
        	autoDisconnectBLETimer.purge();
            if (autoDisconnectBLETask != null) {
            	autoDisconnectBLETask.cancel();
            	autoDisconnectBLETask = null;
            }
            autoDisconnectBLETimer = null;
        }
    }
}
