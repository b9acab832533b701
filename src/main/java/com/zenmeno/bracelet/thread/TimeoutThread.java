/*
 * Sleeps for the given timeout, then broadcasts the action com.cnlaunch.bracelet.action_time_out
 * unless cancle was called first. The volatile flag makes a cancel from another thread visible
 * when the sleep ends. Cancelling does not wake the thread; it only suppresses the broadcast. An
 * interrupt during the sleep ends the thread with no broadcast.
 */
package com.zenmeno.bracelet.thread;

import android.content.Context;
import android.content.Intent;

import com.zenmeno.bracelet.utils.ShowLog;

/***
 * 接收消息超时线程,实现超时发送广播机制
 */
public class TimeoutThread extends Thread {

    private long timeout;
    private Context context;
    private volatile boolean isCanceled = false;

    public TimeoutThread(long timeout, Context context) {
        this.timeout = timeout;
        this.context = context;

        //超时时间线程设置为后台线程
        this.setDaemon(true);
    }

    /***
     * 取消超时任务线程
     */
    public synchronized void cancle() {
        ShowLog.e("TimeoutThread cancle()", "--接收正常结束--");
        isCanceled = true;
    }

    /***
     * 定时超时，发送广播告知ui
     */
    @Override
    public void run() {
        ShowLog.e("TimeoutThread run()", "---线程开始--");
        try {
            // Thread.sleep takes milliseconds, so a timeout of 5000 waits five seconds before the
            // flag is checked.
            Thread.sleep(timeout);

            if (isCanceled)
                return;
            else {
                ShowLog.e("-------", "已经超时");
                //发生超时广播通知ui
                Intent intent = new Intent("com.cnlaunch.bracelet.action_time_out");
                context.sendBroadcast(intent);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
