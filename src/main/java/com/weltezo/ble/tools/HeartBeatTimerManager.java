/*
 * Detects a stretch with no reset and then emits periodic heartbeat messages. A single-threaded
 * executor runs CountTimer every 100 ms. Once more than MAX_TIME ms have passed since currentTime
 * was last reset, it stops counting and switches on SendHeartBeatTask on a second executor. That
 * task posts SEND_HEART_BEAT to the handler about once a second until startTimer, resetTimer or
 * pauseTimer clears sending again. The timestamps and flags are static, shared by both tasks and
 * guarded by the class lock.
 */
package com.weltezo.ble.tools;

import android.os.Handler;

import com.zenmeno.bracelet.utils.ShowLog;

import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatTimerManager {

	private static final int MAX_TIME = 8000;
	public static final int SEND_HEART_BEAT = 1004;
	/**
	 * Reference point of the last reset; the idle interval is measured from here.
	 */
	private static volatile long currentTime;
	/**
	 * Time of the last posted heartbeat. It is seeded when sending is switched on, so the first
	 * message waits a full interval.
	 */
	private static volatile long currentSendTime;

	private CountTimer timer;
	private static HeartBeatTimerManager manager;
	private static Handler mHandler;
	/**
	 * Counting and sending are switched against each other: counting stops exactly when sending
	 * starts, and every reset turns sending off.
	 */
	private static volatile boolean stopCountTime = false;
	private static volatile boolean stopSendHeartBeatTime = false;

	private ScheduledThreadPoolExecutor executor;
	private static SendHeartBeatTask sendHeartBeatTask;
	private static ScheduledThreadPoolExecutor sendHeartBeatExecutor;

	private static final int SEND_HEART_BEAT_BLANK = 1000;

	/**
	 * Lazily creates the one shared instance; the handler is taken only from the first call and
	 * later arguments are ignored.
	 */
	public static HeartBeatTimerManager getInstance(Handler handler) {
		if (manager == null){
			manager = new HeartBeatTimerManager(handler);
		}
		return manager;
	}

	private HeartBeatTimerManager(Handler handler){
		Date date = new Date();
		currentTime = date.getTime();
		mHandler = handler;
		timer = new CountTimer();
		sendHeartBeatTask = new SendHeartBeatTask();
		init();
	}

	private void init(){
		executor = new ScheduledThreadPoolExecutor(1);
		sendHeartBeatExecutor = new ScheduledThreadPoolExecutor(1);
	}

	// 启动计时器
	public void startTimer(){
		ShowLog.i("BLEService", "startTimer");
		// Pool size stays 0 until the first task is scheduled, so it shows whether CountTimer
		// already runs; a repeat call only restarts the idle window instead of scheduling a
		// duplicate task.
		int size = executor.getPoolSize();
		stopCountTime = false;
		stopSendHeartBeatTime = true;
		if (size == 0){
			executor.scheduleWithFixedDelay(timer, 0, 100, TimeUnit.MILLISECONDS);
		}else{
			resetTimer();
		}
	}

	// 重置时间
	public void resetTimer(){
		synchronized (HeartBeatTimerManager.class) {
			Date date = new Date();
			currentTime = date.getTime();
			stopCountTime = false;
			stopSendHeartBeatTime = true;
		}
	}

	// 暂停计时器
	public void pauseTimer(){
		synchronized (HeartBeatTimerManager.class) {
			stopCountTime = true;
			stopSendHeartBeatTime = true;
		}
	}

	// 继续计时器
	public void resumeTimer(){
		ShowLog.i("BLEService", "resumeTimer");
		resetTimer();
		stopCountTime = false;
	}

	private static class CountTimer implements Runnable {

		@Override
		public void run() {
			// The whole check holds the class lock, so a reset or pause cannot interleave with the
			// flag switch below.
			synchronized (HeartBeatTimerManager.class) {
				if (!stopCountTime) {
					Date date = new Date();
					long currentTimeTemp = date.getTime();
					// With a reset at t=0 and polling every 100 ms, this fires at the first poll
					// after 8000 ms, around 8.1 s; counting then stops, so it fires once per idle
					// period.
					if (currentTimeTemp - currentTime > MAX_TIME) {
						ShowLog.i("BLEService", "reset more than 5000, reset current time");
						currentTime = currentTimeTemp;
						currentSendTime = currentTimeTemp;
						stopCountTime = true;
						stopSendHeartBeatTime = false;
						// The sender is scheduled only once; later idle periods reuse it by
						// flipping the flag.
						if (sendHeartBeatExecutor.getPoolSize() == 0) {
							sendHeartBeatExecutor.scheduleWithFixedDelay(sendHeartBeatTask, 0, 100, TimeUnit.MILLISECONDS);
						}
					}
				}
			}
		}
	}

	private static class SendHeartBeatTask implements Runnable {
		@Override
		public void run() {
			synchronized (HeartBeatTimerManager.class) {
				if (!stopSendHeartBeatTime){
					Date date = new Date();
					long currentTimeTemp = date.getTime();
					// The gap must be strictly over 1000 ms with 100 ms polling, so messages come
					// about every 1.1 s. The message object is the send timestamp.
					if (currentTimeTemp - currentSendTime > SEND_HEART_BEAT_BLANK) {
						currentSendTime = currentTimeTemp;
						mHandler.obtainMessage(SEND_HEART_BEAT, currentTimeTemp).sendToTarget();
					}
				}
			}
		}
	}
}
