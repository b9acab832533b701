/*
 * Sends the last seven days of a user's step and sleep records to QQ Health through the Tencent
 * SDK. The constructor reads the stored access token and open id, queries the records and prepares
 * one thread per record. excute then submits those threads to a shared pool. Each thread uploads
 * one record and only logs the response; no result is stored or reported.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;

import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.SleepDataForQQHealth;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.tencent.tauth.Tencent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传数据到QQ同步运动健康的后台任务
 */

public class UploadToQQHealthTask {

    /**
     * Read from stored preferences in initTaskData; they are null when nothing was stored.
     */
    private String ACCESS_TOKEN = "";
    private String OPEN_ID = "";

    /**
     * Filled once in the constructor; excute submits these same thread objects.
     */
    private List<UploadToQQAsyncThread> threadList = new ArrayList<>();
    private static ExecutorService sExecutorService = Executors.newCachedThreadPool();

    /**
     * Record type ids that pick the upload call in run.
     */
    private final static int STEP = 1;
    private final static int SLEEP = 2;

    private Context mContext;
    private long mUserId;

    public UploadToQQHealthTask(Context context, long userId) {

        this.mContext = context;
        this.mUserId = userId;
        initTaskData();
    }

    /**
     * Returns at once; the uploads run on the pool and their results are only logged.
     */
    public void excute() {
        for (UploadToQQAsyncThread thread : threadList) {
            sExecutorService.execute(thread);
        }
    }


    /**
     * 初始化上传数据
     */
    private void initTaskData() {

        try {
            // A failure to create the SDK instance is printed and ignored, so the tokens are still
            // read and the threads still prepared.
            Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ACCESS_TOKEN = Remember.getString("qq_health_access_token", null);
        OPEN_ID = Remember.getString("qq_health_open_id", null);

        //生成7天集合
        String currTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String[] last7DaysNames = CommonMethod.getLastSevenDays(currTimeStr);

        //查询七天步数
        List<SportData> listStep = BraceletSql.getInstance(mContext).getSportDataForQQHealth(mUserId, last7DaysNames);

        // One thread per step record, so each record is a separate request.
        for (SportData sd : listStep) {
            UploadToQQAsyncThread<SportData> thread = new UploadToQQAsyncThread<>(STEP, sd);
            threadList.add(thread);
        }

        //查询七天睡眠数据
        List<SleepDataForQQHealth> listSleep = querySleepDataForQQHealth(mUserId, last7DaysNames);

        for (SleepDataForQQHealth sdfh : listSleep) {
            UploadToQQAsyncThread<SleepDataForQQHealth> thread = new UploadToQQAsyncThread<>(SLEEP, sdfh);
            threadList.add(thread);
        }

    }

    /**
     * Builds one record per day name; a ParseException skips only that day, and only records with
     * non-zero start and end times and a non-null detail are kept.
     */
    private List<SleepDataForQQHealth> querySleepDataForQQHealth(long userId, String[] date) {

        List<SleepDataForQQHealth> list = new ArrayList<>();
        for (String s : date) {
            try {
                SleepDataForQQHealth health = new SleepDataForQQHealth(BraceletSql.getInstance(mContext).getSleepDataByDay(mUserId, s));
                if (0 != health.startTime && 0 != health.endTime && health.detail != null) {
                    list.add(health);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (list.size() > 0) {
            for (SleepDataForQQHealth s : list) {
                ShowLog.i("UploadToQQHealthTask", " upload data : " + s.toString());
            }
        } else {
            ShowLog.i("UploadToQQHealthTask", " no data ");
        }
        return list;
    }


    private class UploadToQQAsyncThread<T> extends Thread {
        private int mType;
        private T mData;
        private String mContent;

        UploadToQQAsyncThread(int type, T data) {
            this.mType = type;
            this.mData = data;
        }

        @Override
        public void run() {
            super.run();
            if (mType == STEP) {
                // startTime is converted in place to epoch seconds, measured in the default time
                // zone; for example, a time 90 seconds after the epoch becomes "90". If parsing
                // fails, the original text is uploaded unchanged.
                String time = ((SportData) mData).startTime; //格式: yyyy-MM-dd HH:mm:ss
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(time);
                    ((SportData) mData).startTime = "" + date.getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mContent = BraceletHelper.uploadStepToQQHealth(ACCESS_TOKEN, "YOUR_QQ_APP_ID", OPEN_ID, (SportData) mData);
                ShowLog.e("result", mContent);
            } else if (mType == SLEEP) {
                mContent = BraceletHelper.uploadSleepToQQHealth(ACCESS_TOKEN, "YOUR_QQ_APP_ID", OPEN_ID, (SleepDataForQQHealth) mData);
                ShowLog.e("result", mContent);
            }
            // Logs the record after the upload; for steps, startTime has already been converted.
            ShowLog.e("qqqqq", ((Object) mData).toString());
        }
    }
}
