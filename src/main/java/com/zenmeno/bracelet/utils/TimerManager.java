/*
 * Runs two separate one-shot timeouts, 12.2 s for connecting and 18 s for receiving. When one
 * expires, its message code goes to a Handler kept in a static field. A caller starts a timer and
 * cancels it once the awaited event arrives, and cancelling throws away the Timer so the next
 * start builds a new one.
 */
package com.zenmeno.bracelet.utils;

import android.os.Handler;

import java.util.TimerTask;

public class TimerManager {

    public static final int TIME_OUT = 999;
    public static final int RECEIVE_TIME_OUT = 888;

    private int MAX_CONNECT_TIME = 12200;
    private int MAX_RECEIVE_TIME = 18000;

    private static volatile TimerManager manager;
    /**
     * Replaced on every getInstance call, so both tasks post to the Handler passed in most
     * recently.
     */
    private static Handler handler;
    private Timer connectionTimer;
    private TimerTask sendConnectionTimeOutTask;
    private Timer receiveTimer;
    private TimerTask sendReceiveTimeOutTask;

    private TimerManager() {
    }

    public static TimerManager getInstance(Handler handler) {
        TimerManager.handler = handler;
        if (manager == null) {
            manager = new TimerManager();
        }
        return manager;
    }

    /**
     * Holds the class lock, like the cancel methods, so starts and cancels never interleave on the
     * shared fields.
     */
    public void startConnectTimer() {
        synchronized (TimerManager.class) {
            // A cancelled java.util.Timer rejects any new schedule, which is why cancel sets the
            // field to null and it is rebuilt here.
            if (connectionTimer == null) {
                connectionTimer = new Timer();
            }
            sendConnectionTimeOutTask = new SendConnectionTimeOutTask();
            connectionTimer.schedule(sendConnectionTimeOutTask, MAX_CONNECT_TIME);
        }
    }

    public void startReceiveTimer() {
        synchronized (TimerManager.class) {
            if (receiveTimer == null) {
                receiveTimer = new Timer();
            }
            sendReceiveTimeOutTask = new SendReceiveTimeOutTask();
            receiveTimer.schedule(sendReceiveTimeOutTask, MAX_RECEIVE_TIME);
        }
    }

    public void cancelConnectTimer() {
        synchronized (TimerManager.class) {
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer.purge();
                connectionTimer = null;
            }
            if (sendConnectionTimeOutTask != null) {
                sendConnectionTimeOutTask.cancel();
                sendConnectionTimeOutTask = null;
            }
        }
    }

    public void cancelReceiveTimer() {
        synchronized (TimerManager.class) {
            if (receiveTimer != null) {
                receiveTimer.cancel();
                receiveTimer.purge();
                receiveTimer = null;
            }
            if (sendReceiveTimeOutTask != null) {
                sendReceiveTimeOutTask.cancel();
                sendReceiveTimeOutTask = null;
            }
        }
    }

    private static class Timer extends java.util.Timer{}
    private static class SendConnectionTimeOutTask extends TimerTask {

        /**
         * Runs on the timer's thread. sendEmptyMessage hands the code to the Handler's own thread.
         */
        @Override
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    }


    private static class SendReceiveTimeOutTask extends TimerTask {

        @Override
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(RECEIVE_TIME_OUT);
            }
        }
    }
}
