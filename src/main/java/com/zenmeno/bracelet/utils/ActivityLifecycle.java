/*
 * Tracks the app's activities and its foreground time once init registers the singleton with the
 * Application. Activities extending BaseActivity are added to a shared stack when created and
 * removed when destroyed, and the pop methods finish activities taken from that stack. A
 * started-minus-stopped counter marks when the app enters and leaves the foreground. On each exit,
 * the span in seconds is written to BraceletSql's app usage table for the current account id.
 */
package com.zenmeno.bracelet.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 生命周期的管理
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ActivityLifecycle.class.getName();
    private static final ActivityLifecycle sInstance = new ActivityLifecycle();
    /**
     * Static and holding only BaseActivity instances, with the last element as the top.
     */
    private static Stack<Activity> sActivityStack = new Stack<>();
    private long mStartTime = 0;
    /**
     * Counts started minus stopped over all activities, including ones not on the stack; 0 means
     * the app is in the background.
     */
    private int foregroundNum = 0;

    private ActivityLifecycle() {

    }

    public static ActivityLifecycle getInstance() {
        return sInstance;
    }

    public void init(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 获取当前在Activity栈最上面的Activity
     */
    @Nullable
    public Activity currentActivity() {
        return sActivityStack == null || sActivityStack.isEmpty() ? null : sActivityStack.lastElement();
    }

    public static Stack<Activity> getActivityStack() {
        return sActivityStack;
    }

    public  void popAllActivity() {
        // Iterates a copy because the loop removes from the very stack it would otherwise be
        // walking.
        for (Activity activity : new ArrayList<>(sActivityStack)) {
            sActivityStack.remove(activity);
            activity.finish();
        }
        return;
    }

    public void popActivity(Activity act){
        if(act != null) {
            // Removing here keeps the stack correct before onActivityDestroyed runs; its later
            // remove then finds nothing.
            act.finish();
            sActivityStack.remove(act);
        }
    }

    public void popAllUpActivity(Class cls) {
        Activity act;
        // Pops from the top until an activity of cls is on top; if none is found, the stack ends
        // empty.
        while((act = currentActivity()) != null) {
            if(act.getClass().equals(cls)) {
                break;
            } else {
                popActivity(act);
            }
        }
    }

    /**
     * 退到制定的某个Acitvity
     * @param cls Activity
     */
    public void popAllActivityExceptMain(Class cls) {
        Activity act;
        while ((act = currentActivity()) != null) {
            if(act.getClass().equals(cls)) {
                break;
            } else {
                popActivity(act);
            }
        }
        // Null here means no activity of cls was on the stack and every one was popped.
        if (act == null) {
            return;
        }
        // The second pass removes activities below the target, from the bottom up. Example: stack
        // [Main, A, B, C] with cls B pops C, then Main and A, leaving only B.
        while((act = sActivityStack.get(0)) != null) {
            if(act.getClass().equals(cls)) {
                break;
            } else {
                popActivity(act);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(activity instanceof BaseActivity) {  // 只监听BaseActivity的子类， 不监听其他比如第三方类的Activity
            sActivityStack.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after every activity stopped counts as entering the foreground.
        // When moving between activities, the next one starts before the previous one stops, so
        // the count stays above zero.
        foregroundNum++;
        if(foregroundNum == 1) {
            intoForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundNum--;
        if(foregroundNum == 0) { // APP进入后台
            intoBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activity instanceof BaseActivity) {
            sActivityStack.remove(activity);
        }
    }

    private void intoBackground() {
        ShowLog.e(TAG, "intoBackground");
        // Start and end are whole seconds since the epoch, so a start of 1000 and an end of 1600
        // store a 600-second span. The start is then reset to 0.
        long endTime = System.currentTimeMillis() / 1000;
        BraceletSql.getInstance(BraceletApp.getInstance()).insertAppUsage(AppConstants.CUR_ACCOUNT_ID,
                mStartTime, endTime);
        mStartTime = 0;
    }

    private void intoForeground() {
        ShowLog.e(TAG, "intoForeground");
        mStartTime = System.currentTimeMillis() / 1000;
    }

    // 检测Activity是否为正常关闭或销毁状态
    public static boolean isFinishing(Activity activity) {
        // Null counts as finishing, so one check covers a missing activity too.
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    public boolean isBackground() {
        return foregroundNum == 0;
    }

}
