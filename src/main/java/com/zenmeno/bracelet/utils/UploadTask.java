/*
 * Uploads locally stored bracelet data to the server in the background, but only after a login
 * check. The constructor builds a login body from the stored account and starts a LoginAsyncTask.
 * Its result is turned into a message for MyHandler. The handler claims the shared
 * AppConstants.isAutoUploading flag, builds one UploadAsyncThread per non-empty data list and
 * submits them all to a shared pool. Each thread marks its rows as synced on success, then calls
 * checkAllThreadsFinished; the last one posts UPLOAD_FINISHED, and the handler releases the flag
 * and calls onPostUpload.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AppUsage;
import com.zenmeno.bracelet.entity.DataState;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.json.AuthorizedInfoLoginRequestBody;
import com.zenmeno.bracelet.entity.json.AuthorizedLoginRequestBody;
import com.zenmeno.bracelet.entity.json.MenstruateJson;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.entity.json.SaveBasicDataJson;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.http.BraceletHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台上传数据到服务器的任务
 */
public class UploadTask {

    /**
     * Upload type ids. Each indexes restKeys and selects the branch in updateDataToDatabase.
     */
    private static final int SPORT = 0;
    private static final int HEARTRATE = 1;
    private static final int ENVIRONMENT = 2;
    private static final int SLEEP = 3;
    private static final int MENSTRUATE = 4;
    private static final int DATE_REMIND = 5;
    private static final int APP_USAGE = 6;

    /**
     * Action tags, used both as the constructor's uploadDataTag and as Handler message codes;
     * UPLOAD_ALL_DATA and DATE_REMIND share the value 5 but belong to different sets.
     */
    private static final int UPLOAD_ALL_DATA = 5;
    private static final int UPLOAD_BASICDATA = 1;
    private static final int UPLOAD_APP_USAGE = 4;
    private static final int UPLOAD_FINISHED = 0;

    /**
     * Static, so every UploadTask shares one cached pool; it creates threads as needed, so all
     * threads of a task run at the same time.
     */
    private static ExecutorService sExecutorService = Executors.newCachedThreadPool();
    // 按上传类型(SPORT ... APP_USAGE)索引的接口名
    private String[] restKeys = new String[]{
            "bracelet.save_sport_data2",
            "bracelet.save_heart_rate2",
            "bracelet.save_environment2",
            "bracelet.save_sleep_data2",
            "bracelet.save_menstruate2",
            "bracelet.save_date_remind2",
            "client.use_time",
    };

    /**
     * Server code from a failed upload, written by whichever thread fails last and passed to
     * onPostUpload; it stays 0 when no server error came back.
     */
    private int code = 0;

    private Context context;
    /**
     * A Handler built this way binds to the Looper of the constructing thread, so the task must be
     * created on a thread with a Looper; every start, finish and listener callback runs there.
     */
    private Handler handler = new MyHandler(this);
    private List<Long> bUserIds;
    /**
     * Chooses what onPostLogin does after a successful login; UPLOAD_FINISHED here means upload
     * all per-user data, not that the task has finished.
     */
    private int mUploadDataTag = UPLOAD_FINISHED;
    private List<UploadAsyncThread> threadList = null;
    /**
     * Set once every thread is done or the login fails, so checkAllThreadsFinished can post the
     * finish message at most once.
     */
    private boolean allFinished = false;
    /**
     * Starts true and is cleared by any failed thread or failed login.
     */
    private boolean allSuccessed = true;
    /**
     * True only when this task's handler set AppConstants.isAutoUploading, so a task that never
     * started cannot clear another task's flag.
     */
    private boolean ownsUploadFlag = false;
    private OnUploadListener onUploadListener;
    /**
     * DataState per bUserId, filled by initTask, updated by the threads and written back once all
     * of them finish.
     */
    private LongSparseArray<DataState> dataStateSArray;

    /**
     * 初始化数据
     */
    public UploadTask(Context context, List<Long> bUserIds, int uploadDataTag, final OnUploadListener onUploadListener) {
        this.context = context;
        this.bUserIds = bUserIds;
        this.mUploadDataTag = uploadDataTag;

        this.onUploadListener = onUploadListener;
        dataStateSArray = new LongSparseArray<>();

        // onPreUpload runs on the calling thread before any account check, so it is called even
        // when the task finishes at once.
        if (onUploadListener != null) {
            onUploadListener.onPreUpload();
        }
        String password = Remember.getString("accountPassword", "");
        String accountName = Remember.getString("accountName", "");
        int currentAccountSource = Remember.getInt("current_account_source", 0);

        // With no stored account name there is no login: the task reports failure straight away,
        // and the flag is left alone because it is not owned.
        if (TextUtils.isEmpty(accountName)) {
            allFinished = true;
            allSuccessed = false;
            handler.sendEmptyMessage(UPLOAD_FINISHED);
        } else {
            Object postBody = null;
            // Sources 0 and 2 log in with name and password, source 1 sends a stored authorization
            // code, and any other value sends a stored open id.
            if (currentAccountSource == 0 || 2 == currentAccountSource) {
                UserLoginRequestBody body = new UserLoginRequestBody();
                body.loginName = accountName;
                body.password = password;
                postBody = body;
            } else {
                //第三方登录
                if (currentAccountSource == 1) {
                    AuthorizedLoginRequestBody body = new AuthorizedLoginRequestBody();
                    body.source = currentAccountSource;
                    body.code = Remember.getString("wechat_code", "");
                    postBody = body;
                } else {
                    AuthorizedInfoLoginRequestBody body = new AuthorizedInfoLoginRequestBody();
                    body.source = currentAccountSource;
                    body.unionid = Remember.getString("qq_health_open_id", "");
                    postBody = body;
                }
            }

            // 开始上传之前，先进行登录验证，验证失败则不再进行上传。
            LoginAsyncTask task = new LoginAsyncTask(context, accountName, currentAccountSource, postBody, new LoginAsyncTask.LoginCompleteCallback() {
                @Override
                public void onPreLogin() {
                }

                @Override
                public void onPostLogin(int code) {
                    // Default tag → per-user upload; UPLOAD_ALL_DATA → the same upload by another
                    // path; UPLOAD_BASICDATA → succeed without uploading; UPLOAD_APP_USAGE → app
                    // usage only.
                    if (code == 0) {
                        if (mUploadDataTag == UPLOAD_FINISHED) {
                            handler.sendEmptyMessage(UPLOAD_BASICDATA);
                        } else if (mUploadDataTag == UPLOAD_ALL_DATA) {
                            handler.sendEmptyMessage(UPLOAD_ALL_DATA);
                        } else if (mUploadDataTag == UPLOAD_BASICDATA) {
                            allFinished = true;
                            allSuccessed = true;
                            handler.sendEmptyMessage(UPLOAD_FINISHED);
                        } else if (mUploadDataTag == UPLOAD_APP_USAGE) {
                            handler.sendEmptyMessage(UPLOAD_APP_USAGE);
                        }
                    } else if (100 == code) {
                        allFinished = true;
                        allSuccessed = false;
                        handler.sendEmptyMessage(100);
                    } else if (403 == code) {
                        allFinished = true;
                        allSuccessed = false;
                        handler.sendEmptyMessage(403);
                    } else {
                        allFinished = true;
                        allSuccessed = false;
                        handler.sendEmptyMessage(UPLOAD_FINISHED);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * 默认上传所有用户的基础数据
     */
    public UploadTask(Context context, List<Long> bUserIds, OnUploadListener onUploadListener) {
        // With tag UPLOAD_FINISHED, a successful login posts UPLOAD_BASICDATA, so every user's
        // pending data is uploaded and the DataState rows are written back.
        this(context, bUserIds, UPLOAD_FINISHED, onUploadListener);
    }

    /**
     * 初始化上传任务(不上传所有的Buid数据)
     */
    private void initTask(int actionTag) {
        // Only the app-usage branch adds a thread; for any other tag the list stays empty and
        // startTask reports success at once.
        threadList = new ArrayList<>();
        switch (actionTag) {
            case UPLOAD_APP_USAGE:
                //把需要上传的Appusage放入 appList中
                List<AppUsage> appList = BraceletSql.getInstance(context).getAppUsage();
                if (!appList.isEmpty()) {
                    // Uses bUserId 0 and bracelet type 3; no DataState is registered for this id,
                    // and updateDataToDatabase has no APP_USAGE case, so success leaves the local
                    // rows unchanged.
                    UploadAsyncThread<AppUsage> appUsageThread = new UploadAsyncThread<>(0, APP_USAGE, 3, appList);

                    threadList.add(appUsageThread);
                }
                break;
            default:
                break;

        }


    }

    /**
     * 初始化上传数据
     */
    private void initTaskUploadAllData() {
        // Runs the same per-user setup as initTask(), so UPLOAD_ALL_DATA and the default tag
        // differ only in whether DataState is written back.
        initTask();
    }


    /**
     * 上传任务初始化
     */
    private void initTask() {
        threadList = new ArrayList<>();
        // For each user this adds up to ten threads: sport, heart rate, environment and sleep for
        // bracelet types 0 and 1, plus menstruation and date reminders. A thread is added only for
        // a non-null, non-empty list.
        for (Long bUserId : bUserIds) {

            // The DataState must be in the array before any thread starts, because
            // updateDataToDatabase reads it by bUserId from a worker thread.
            DataState dataState = BraceletSql.getInstance(context).getDataState(bUserId);
            dataState.BUserId = bUserId;
            dataStateSArray.put(bUserId, dataState);
            // The last argument is the bracelet type; it is stored in the thread as braceletType
            // and later picks which rows are marked as synced.
            List<SportData> s3SportDataList = BraceletSql.getInstance(context).getSportDataListByUserId(bUserId, 0, 0);
            if (s3SportDataList != null && s3SportDataList.size() > 0) {
                UploadAsyncThread<SportData> sportThread = new UploadAsyncThread<>(bUserId, SPORT, 0, s3SportDataList);
                threadList.add(sportThread);
            }

            List<SportData> g1SportDataList = BraceletSql.getInstance(context).getSportDataListByUserId(bUserId, 0, 1);
            if (g1SportDataList != null && g1SportDataList.size() > 0) {
                UploadAsyncThread<SportData> sportThread = new UploadAsyncThread<>(bUserId, SPORT, 1, g1SportDataList);
                threadList.add(sportThread);
            }

            List<HeartRateData> s3HeartRateList = BraceletSql.getInstance(context).getHeartRateListByUserId(bUserId, 0, 0);
            if (s3HeartRateList != null && s3HeartRateList.size() > 0) {
                UploadAsyncThread<HeartRateData> heartRateThread = new UploadAsyncThread<>(bUserId, HEARTRATE, 0, s3HeartRateList);
                threadList.add(heartRateThread);
            }

            List<HeartRateData> g1HeartRateList = BraceletSql.getInstance(context).getHeartRateListByUserId(bUserId, 0, 1);
            if (g1HeartRateList != null && g1HeartRateList.size() > 0) {
                UploadAsyncThread<HeartRateData> heartRateThread = new UploadAsyncThread<>(bUserId, HEARTRATE, 1, g1HeartRateList);
                threadList.add(heartRateThread);
            }

            List<EnvironmentData> s3EnvironmentList = BraceletSql.getInstance(context).getEnvironmentListByUserId(bUserId, 0, 0);
            if (s3EnvironmentList != null && s3EnvironmentList.size() > 0) {
                UploadAsyncThread<EnvironmentData> environmentThread = new UploadAsyncThread<>(bUserId, ENVIRONMENT, 0, s3EnvironmentList);
                threadList.add(environmentThread);
            }

            List<EnvironmentData> g1EnvironmentList = BraceletSql.getInstance(context).getEnvironmentListByUserId(bUserId, 0, 1);
            if (g1EnvironmentList != null && g1EnvironmentList.size() > 0) {
                UploadAsyncThread<EnvironmentData> environmentThread = new UploadAsyncThread<>(bUserId, ENVIRONMENT, 1, g1EnvironmentList);
                threadList.add(environmentThread);
            }

            List<SleepData> s3SleepDataList = BraceletSql.getInstance(context).getSleepDataListByUserId(bUserId, 0, 0);
            if (s3SleepDataList != null && s3SleepDataList.size() > 0) {
                UploadAsyncThread<SleepData> sleepThread = new UploadAsyncThread<>(bUserId, SLEEP, 0, s3SleepDataList);
                threadList.add(sleepThread);
            }

            List<SleepData> g1SleepDataList = BraceletSql.getInstance(context).getSleepDataListByUserId(bUserId, 0, 1);
            if (g1SleepDataList != null && g1SleepDataList.size() > 0) {
                UploadAsyncThread<SleepData> sleepThread = new UploadAsyncThread<>(bUserId, SLEEP, 1, g1SleepDataList);
                threadList.add(sleepThread);
            }

            List<MenstruateJson> s3MenstruateJsonList = BraceletSql.getInstance(context).getMenstruateJsonListByUserId(bUserId, 0);
            if (s3MenstruateJsonList != null && s3MenstruateJsonList.size() > 0) {
                UploadAsyncThread<MenstruateJson> menstruateThread = new UploadAsyncThread<>(bUserId, MENSTRUATE, 0, s3MenstruateJsonList);
                threadList.add(menstruateThread);
            }

            List<DateRemind> s3DateRemind = BraceletSql.getInstance(context).getDateRemind(bUserId, 0, 0);
            if (s3DateRemind != null && s3DateRemind.size() > 0) {
                UploadAsyncThread<DateRemind> dateRemindThread = new UploadAsyncThread<>(bUserId, DATE_REMIND, 0, s3DateRemind);
                threadList.add(dateRemindThread);
            }
        }
    }

    /**
     * 开始上传任务
     */
    private void startTask() {
        // With nothing pending the task reports success; allFinished is not set, which is fine
        // because no thread will call the check.
        if (threadList == null || threadList.isEmpty()) {
            allSuccessed = true;
            handler.sendEmptyMessage(UPLOAD_FINISHED);
        } else {


            // All threads are submitted at once, and each calls checkAllThreadsFinished from its
            // finally block.
            for (UploadAsyncThread thread : threadList) {
                sExecutorService.execute(thread);
            }
        }
    }

    /**
     * 监视线程池做的处理
     * 异步线程执行完毕后，执行此监视方法，监视线程池中所有的线程是否全部执行完毕
     */
    private synchronized void checkAllThreadsFinished() {
        // Synchronized on this task, so threads finishing together check one at a time; once
        // finished, later callers return at once.
        if (allFinished) {
            return;
        }
        boolean flag = true;
        for (UploadAsyncThread thread : threadList) {
            if (!thread.isFinished()) {
                //只要有一个线程没有Finished 执行 -> allFinished = false
                flag = false;
                break;
            }
        }
        // This becomes true only for the thread that finds every isFinished set.
        allFinished = flag;
        if (allFinished) {
            // All succeed only if every thread reports success; for example, one failure among ten
            // threads reports false.
            for (UploadAsyncThread thread : threadList) {
                if (!thread.isSuccessed()) {
                    allSuccessed = false;
                    break;
                }
            }
            //发送消息到Handler中,在Handler中处理完成的消息，并且清除是否正在上传数据的标志位
            handler.sendEmptyMessage(UPLOAD_FINISHED);
            // Only the default tag writes DataState back; UPLOAD_ALL_DATA fills dataStateSArray
            // too but never saves it.
            if (mUploadDataTag == UPLOAD_FINISHED) {
                BraceletSql.getInstance(context).replaceDataState(dataStateSArray);
            }
        }
    }

    /**
     * 上传数据的线程
     */
    private class UploadAsyncThread<T> extends Thread {
        /**
         * Set on the pool thread and read by whichever thread runs checkAllThreadsFinished.
         */
        private boolean isFinished = false;
        private boolean isSuccessed = false;
        private long bUserId;
        private int uploadType;
        private String restKey;
        private int braceletType;
        private List<T> dataList;

        public UploadAsyncThread(long bUserId, int uploadType, int braceletType, List<T> dataList) {
            this.bUserId = bUserId;
            this.uploadType = uploadType;
            this.braceletType = braceletType;
            // The endpoint comes from restKeys by upload type; for example SLEEP (3) gives
            // "bracelet.save_sleep_data2".
            this.restKey = restKeys[uploadType];
            this.dataList = dataList;
        }

        @Override
        public void run() {
            // This object runs on the pool as a Runnable, and Thread.run without a target does
            // nothing, so this call has no effect.
            super.run();
            try {
                // The whole list is posted in one request, so the entire batch succeeds or fails
                // together.
                String asyncResult = BraceletHelper.getInstance().saveData(context, restKey, dataList);

                // A null or empty response leaves isSuccessed false and code unchanged.
                if (asyncResult != null && !"".equalsIgnoreCase(asyncResult)) {
                    ReturnListDataJson<SaveBasicDataJson> returnListDataJson = ReturnListDataJson.fromJson(asyncResult, SaveBasicDataJson.class);
                    // isSuccessed is set before the local update, so an exception in
                    // updateDataToDatabase still counts the upload as successful.
                    if (returnListDataJson.code == 0) {
                        isSuccessed = true;
                        //修改服务器时间 and 设备同步状态
                        updateDataToDatabase(bUserId, uploadType, returnListDataJson);
                    } else {
                        // A server error overwrites the shared code, so with several failures the
                        // listener sees the last one written.
                        code = returnListDataJson.code;
                    }
                }
            } catch (Exception e) {
                // Network, parse or database errors end up here; the thread then counts as failed
                // unless isSuccessed was already set.
                e.printStackTrace();
            } finally {
                // This is done in finally so every thread reports finished even after an
                // exception; otherwise allFinished could never become true.
                isFinished = true;
                //上传数据结束后，所有的线程标志都是true的时候，才会真正上传成功。
                if (!allFinished)
                    checkAllThreadsFinished();
            }
        }

        /**
         * Each case marks this user's uploaded rows for the given bracelet type and stores the
         * server's currentTime in that user's DataState. An upload type with no case here changes
         * nothing.
         */
        private void updateDataToDatabase(long bUserId, int uploadType, ReturnListDataJson<SaveBasicDataJson> returnListDataJson) {

            switch (uploadType) {
                case SPORT:
                    BraceletSql.getInstance(context).updateSport(bUserId, braceletType);
                    //更新DataState对象中的sync值。
                    dataStateSArray.get(bUserId).sportUpdateTime = returnListDataJson.currentTime;
                    break;
                case HEARTRATE:
                    BraceletSql.getInstance(context).updateHeartRateUploadTag(bUserId, braceletType);
                    dataStateSArray.get(bUserId).heartRateUpdateTime = returnListDataJson.currentTime;
                    break;
                case ENVIRONMENT:
                    BraceletSql.getInstance(context).updateEnvironmentUploadTag(bUserId, braceletType);
                    dataStateSArray.get(bUserId).environmentUpdateTime = returnListDataJson.currentTime;
                    break;
                case SLEEP:
                    BraceletSql.getInstance(context).updateSleepSynchro(bUserId, braceletType);
                    dataStateSArray.get(bUserId).sleepUpdateTime = returnListDataJson.currentTime;
                    break;
                case MENSTRUATE:
                    BraceletSql.getInstance(context).updateFemalPeriodType(bUserId, braceletType);
                    dataStateSArray.get(bUserId).menstruateUpdateTime = returnListDataJson.currentTime;
                    break;
                case DATE_REMIND:
                    // The server sends back local id and server id pairs; each is stored, then
                    // every reminder of the user is marked with upload tag 1.
                    for (SaveBasicDataJson saveBasicDataJson : returnListDataJson.data) {
                        BraceletSql.getInstance(context).updateDateRemindId(bUserId, saveBasicDataJson.id, saveBasicDataJson.serverId);
                    }
                    BraceletSql.getInstance(context).updateDateRemindUploadTag(bUserId, 1);
                    break;
            }
        }

        public boolean isFinished() {
            return this.isFinished;
        }

        public boolean isSuccessed() {
            return this.isSuccessed;
        }
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the task alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UploadTask> mUploadTask;

        public MyHandler(UploadTask uploadTask) {
            mUploadTask = new WeakReference<>(uploadTask);

        }

        @Override
        public void handleMessage(Message msg) {
            // If the task has been garbage collected, the message is dropped without a callback.
            if (mUploadTask.get() != null) {
                UploadTask uploadTask = mUploadTask.get();
                switch (msg.what) {
                    case UPLOAD_ALL_DATA:
                        // The three start cases differ only in setup. The shared flag is claimed
                        // only when it is clear; otherwise the message does nothing and no
                        // onPostUpload follows.
                        synchronized (AppConstants.isAutoUploading) {
                            if (!AppConstants.isAutoUploading) {
                                AppConstants.isAutoUploading = true;
                                uploadTask.ownsUploadFlag = true;
                                uploadTask.initTaskUploadAllData();
                                uploadTask.startTask();
                            }
                        }
                        break;
                    case UPLOAD_BASICDATA:
                        synchronized (AppConstants.isAutoUploading) {
                            if (!AppConstants.isAutoUploading) {
                                AppConstants.isAutoUploading = true;
                                uploadTask.ownsUploadFlag = true;
                                uploadTask.initTask();
                                uploadTask.startTask();
                            }
                        }
                        break;
                    case UPLOAD_APP_USAGE:
                        synchronized (AppConstants.isAutoUploading) {
                            if (!AppConstants.isAutoUploading) {
                                AppConstants.isAutoUploading = true;
                                uploadTask.ownsUploadFlag = true;
                                uploadTask.initTask(UPLOAD_APP_USAGE);
                                uploadTask.startTask();
                            }
                        }
                        break;
                    // Ends a started, empty or failed-login task; the flag is cleared only when
                    // ownsUploadFlag is set.
                    case UPLOAD_FINISHED:
                        // A completion message clears the shared flag only if this task set it.
                        if (uploadTask.ownsUploadFlag) {
                            AppConstants.isAutoUploading = false;
                        }
                        if (uploadTask.onUploadListener != null) {
                            uploadTask.onUploadListener.onPostUpload(uploadTask.allSuccessed, uploadTask.code);
                        }
                        break;
                    // The same as the finish case, but passes the login code as the listener's
                    // code.
                    case 100:
                        if (uploadTask.ownsUploadFlag) {
                            AppConstants.isAutoUploading = false;
                        }
                        if (uploadTask.onUploadListener != null) {
                            uploadTask.onUploadListener.onPostUpload(uploadTask.allSuccessed, 100);
                        }
                        break;
                    case 403:
                        if (uploadTask.ownsUploadFlag) {
                            AppConstants.isAutoUploading = false;
                        }
                        if (uploadTask.onUploadListener != null) {
                            uploadTask.onUploadListener.onPostUpload(uploadTask.allSuccessed, 403);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Both callbacks run on the task's handler thread, except onPreUpload, which runs in the
     * constructor on the creating thread.
     */
    public interface OnUploadListener {
        void onPreUpload();//上传之前的回调

        void onPostUpload(boolean allSuccessed, int code);//上传完毕的回调
    }
}
