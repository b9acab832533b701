/*
 * Pulls the data of each user of the current account from the server into the local database. The
 * constructor loads the users, calls onPreDownload and starts a thread that fetches the server's
 * per-user update times. MyHandler then runs initTask, which queues one DownloadAsyncThread for
 * each category whose server time is newer than the local DataState, and startTask, which submits
 * them to a shared pool. Each worker stores its rows and advances its category's time in
 * dataStateSArray. Whichever worker notices that all have ended writes those times back and
 * triggers onPostDownload with allSuccessed, which turns false when any fetch fails.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.DataState;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.FemaleHistoryInfo;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.GetDataListJson;
import com.zenmeno.bracelet.entity.json.MenstruateJson;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.entity.json.SaveBasicDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTask {
    /**
     * These are handler message codes: DOWNLOAD_FINISHED reports the result to the listener, and
     * DOWNLOAD_DATASTATE builds and starts the per-category downloads.
     */
    private static final int DOWNLOAD_FINISHED = 0;
    private static final int DOWNLOAD_DATASTATE = 1;
    /**
     * One cached pool is shared by every DownloadTask, and workers are handed to it as Runnables.
     */
    private static ExecutorService sExecutorService = Executors.newCachedThreadPool();
    private Context context;
    private List<UserInfo> bUsers;
    private OnDownloadListener onDownloadListener;
    private Handler handler;
    private List<DownloadAsyncThread> threadList;
    /**
     * Holds the local DataState per user id; initTask fills it and worker threads update it, and
     * it is written to the database once all workers end.
     */
    private LongSparseArray<DataState> dataStateSArray;
    /**
     * Holds the server DataState per user id; a user missing here gets no sport, heart-rate,
     * environment, sleep or menstruation download.
     */
    private LongSparseArray<DataState> serverDataStateSArray;
    /**
     * allFinished guards the single finish message from the workers. allSuccessed starts true and
     * is cleared by a failed state fetch or by any unsuccessful worker.
     */
    private boolean allFinished;
    private boolean allSuccessed;
    /**
     * Category codes double as indexes into restKeys, so their values and the array order must
     * stay aligned.
     */
    private final int SPORT = 0;
    private final int HEARTRATE = 1;
    private final int ENVIRONMENT = 2;
    private final int SLEEP = 3;
    private final int MENSTRUATE = 4;
    private final int DATE_REMIND = 5;

    private String[] restKeys = {"bracelet.get_sport_data_list",
            "bracelet.get_heart_rate_list",
            "bracelet.get_environment_list",
            "bracelet.get_sleep_data_list",
            "bracelet.get_menstruate_list",
            "bracelet.get_date_remind_list"
    };

    public DownloadTask(Context context, OnDownloadListener listener) {
        // Handler() binds to the Looper of the constructing thread, so initTask, startTask and
        // onPostDownload run there; the constructor needs a thread with a Looper.
        handler = new MyHandler(this);
        threadList = null;
        allFinished = false;
        allSuccessed = true;
        this.context = context;
        bUsers = BraceletSql.getInstance(context).getUserInfoByAccountId(AppConstants.CUR_ACCOUNT_ID);
        OnDownloadListener listener1 = listener;
        this.onDownloadListener = listener1;
        dataStateSArray = new LongSparseArray<DataState>();
        serverDataStateSArray = new LongSparseArray<DataState>();
        if (listener1 != null) {
            // onPreDownload runs synchronously on the caller's thread, before any network work
            // starts.
            listener1.onPreDownload();
        }

        getDataState();
    }

    private void getDataState() {
        new Thread() {
            @Override
            public void run() {
                getDataStateFromServer();
                // If the state fetch threw, downloads are skipped and the listener gets false. An
                // empty reply or a non-zero code still counts as success, with no server states
                // stored.
                handler.sendEmptyMessage(allSuccessed ? DOWNLOAD_DATASTATE : DOWNLOAD_FINISHED);
            }
        }.start();
    }

    private GetDataListJson createDataStatePart(long bUserId, String updateTime) {
        GetDataListJson dataStatePart = new GetDataListJson();
        dataStatePart.BUserId = bUserId;
        // updateTime carries the local time of the category and is sent with the user id in the
        // list request.
        dataStatePart.updateTime = updateTime;
        return dataStatePart;
    }

    private void initTask() {
        threadList = new ArrayList<DownloadTask.DownloadAsyncThread>();
        for (UserInfo bUser : bUsers) {
            DataState serverDataState = serverDataStateSArray.get(bUser.userId);
            DataState dataState;
            // A local DataState is registered for every user, even one that gets no worker, so
            // replaceDataState later writes all of them.
            dataState = BraceletSql.getInstance(context).getDataState(bUser.userId);
            dataState.BUserId = bUser.userId;
            dataStateSArray.put(bUser.userId, dataState);
            GetDataListJson dataStatePart = new GetDataListJson();
            // Each category below is queued only when the server's time for it is strictly later
            // than the local one; a server time one hour after the local time queues a download,
            // and equal times do not.
            dataStatePart.BUserId = bUser.userId;
            // 运动
            if (serverDataState != null && DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", serverDataState.sportUpdateTime, dataState.sportUpdateTime) > 0) {
                dataStatePart = createDataStatePart(bUser.userId, dataState.sportUpdateTime);
                DownloadAsyncThread sportThread = new DownloadAsyncThread(bUser.userId, SPORT, dataStatePart);
                threadList.add(sportThread);
            }
            // 心率
            if (serverDataState != null && DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", serverDataState.heartRateUpdateTime, dataState.heartRateUpdateTime) > 0) {
                dataStatePart = createDataStatePart(bUser.userId, dataState.heartRateUpdateTime);
                DownloadAsyncThread heartRateThread = new DownloadAsyncThread(bUser.userId, HEARTRATE, dataStatePart);
                threadList.add(heartRateThread);
            }
            // 体测
            if (serverDataState != null && DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", serverDataState.environmentUpdateTime, dataState.environmentUpdateTime) > 0) {
                dataStatePart = createDataStatePart(bUser.userId, dataState.environmentUpdateTime);
                DownloadAsyncThread environmentThread = new DownloadAsyncThread(bUser.userId, ENVIRONMENT, dataStatePart);
                threadList.add(environmentThread);
            }
            // 睡眠
            if (serverDataState != null && DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", serverDataState.sleepUpdateTime, dataState.sleepUpdateTime) > 0) {
                dataStatePart = createDataStatePart(bUser.userId, dataState.sleepUpdateTime);
                DownloadAsyncThread sleepThread = new DownloadAsyncThread(bUser.userId, SLEEP, dataStatePart);
                threadList.add(sleepThread);
            }
            // 生理期
            if (bUser.age >= 10
                    && bUser.age <= 60
                    && bUser.sex == 0
                    && serverDataState != null && DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", serverDataState.menstruateUpdateTime, dataState.menstruateUpdateTime) > 0) {
                // Reached only for users with sex 0, aged 10 to 60 inclusive, whose server
                // menstruation time is newer.
                dataStatePart = createDataStatePart(bUser.userId, dataState.menstruateUpdateTime);
                DownloadAsyncThread menstruateThread = new DownloadAsyncThread(bUser.userId, MENSTRUATE, dataStatePart);
                threadList.add(menstruateThread);
            }
            // 定期提醒
            if (Remember.getBoolean("Relogged", false)) {
                DownloadAsyncThread dateRemindThread = new DownloadAsyncThread(bUser.userId, DATE_REMIND, dataStatePart);
                threadList.add(dateRemindThread);
            }
        }
    }

    private void startTask() {
        if (threadList != null && !threadList.isEmpty()) {
            for (DownloadAsyncThread thread : threadList) {
                sExecutorService.execute(thread);
            }
        } else {
            // 没有需要下载的数据，直接结束
            allSuccessed = true;
            // With nothing queued, no worker reaches checkAllDownloadThreadsFinished, so the
            // finish message is sent here and the state table is not rewritten.
            handler.sendEmptyMessage(DOWNLOAD_FINISHED);
        }

    }

    /**
     * Being synchronized, together with the allFinished flag, means that when several workers end
     * at once, only one sends DOWNLOAD_FINISHED and writes the state table.
     */
    private synchronized void checkAllDownloadThreadsFinished() {
        if (allFinished) {
            return;
        }
        boolean allThreadFinished = true;
        for (DownloadAsyncThread thread : threadList) {
            if (!thread.isFinished()) {
                allThreadFinished = false;
                break;
            }
        }
        allFinished = allThreadFinished;
        if (allFinished) {
            // 判断是否所有都下载成功
            for (DownloadAsyncThread thread : threadList) {
                // isSuccessed is set only when a response was parsed with code 0, so an empty
                // reply, a non-zero code or an exception makes the whole run report false.
                if (!thread.isSuccessed()) {
                    allSuccessed = false;
                    break;
                }
            }

            // The message is queued before replaceDataState runs, so onPostDownload may run before
            // the table is written. Times advance only for categories whose reply had code 0; the
            // others keep their old value and are requested again next time.
            handler.sendEmptyMessage(DOWNLOAD_FINISHED);
            // 更新下载状态表
            BraceletSql.getInstance(context).replaceDataState(dataStateSArray);
        }
    }

    /**
     * 获取数据状态
     */
    private void getDataStateFromServer() {
        try {
            // The request has no body, and the reply's states are stored by their BUserId.
            String content = BraceletHelper.getInstance().getDataList(context, "bracelet.get_data_state", null);
            if (!TextUtils.isEmpty(content)) {
                ReturnListDataJson<DataState> dataJson = ReturnListDataJson.fromJson(content, DataState.class);
                if (dataJson.code == 0) {
                    List<DataState> dataStateList = dataJson.data;
                    for (DataState dataState : dataStateList) {
                        serverDataStateSArray.put(dataState.BUserId, dataState);
                    }
                }
            }

        } catch (Exception e) {
            allSuccessed = false;
            e.printStackTrace();
        }
    }

    /**
     * Static and holding the task weakly, so queued messages do not keep the task reachable;
     * messages handled after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DownloadTask> mDownloadTask;

        public MyHandler(DownloadTask downloadTask) {
            mDownloadTask = new WeakReference<DownloadTask>(downloadTask);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mDownloadTask.get() != null) {
                DownloadTask downloadTask = mDownloadTask.get();
                switch (msg.what) {
                    case DOWNLOAD_FINISHED:
                        if (downloadTask.onDownloadListener != null) {
                            downloadTask.onDownloadListener.onPostDownload(downloadTask.allSuccessed);
                        }
                        break;
                    case DOWNLOAD_DATASTATE:
                        downloadTask.initTask();
                        downloadTask.startTask();
                        break;
                }
            }
        }
    }

    /**
     * Although it extends Thread, each instance is passed to the pool as a Runnable; its
     * isFinished and isSuccessed are read by whichever worker runs the finish check.
     */
    private class DownloadAsyncThread extends Thread {
        private int downloadType;
        private long bUserId;
        private String restKey;
        private GetDataListJson dataStatePart;
        private boolean isFinished = false;
        private boolean isSuccessed = false;

        public DownloadAsyncThread(long bUserId, int uploadType, GetDataListJson dataStatePart) {
            this.bUserId = bUserId;
            this.downloadType = uploadType;
            // The type picks the request key here and, in updateDataToDatabase, the parser and the
            // DataState field.
            this.restKey = restKeys[uploadType];
            this.dataStatePart = dataStatePart;
        }

        @Override
        public void run() {
            // Thread.run without a target does nothing, so all the work is in the code below.
            super.run();
            try {
                String content = BraceletHelper.getInstance().getDataList(context, restKey, dataStatePart);
                if (content != null && !"".equalsIgnoreCase(content)) {
                    updateDataToDatabase(bUserId, downloadType, content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Set in finally, so a worker that failed or got an empty reply still counts as
                // done; otherwise the finish message would never be sent.
                isFinished = true;
                if (!allFinished)
                    checkAllDownloadThreadsFinished();
            }
        }

        /**
         * 更新数据到数据库
         */
        private void updateDataToDatabase(long bUserId, int downloadType, String content) {
            switch (downloadType) {
                case SPORT:
                    // Each category writes only its own field of the user's shared DataState, so
                    // workers for the same user touch different fields.
                    dataStateSArray.get(bUserId).sportUpdateTime = updateSport(content);
                    break;
                case HEARTRATE:
                    dataStateSArray.get(bUserId).heartRateUpdateTime = updateHeartRate(content);
                    break;
                case ENVIRONMENT:
                    dataStateSArray.get(bUserId).environmentUpdateTime = updateEnvironment(content);
                    break;
                case SLEEP:
                    dataStateSArray.get(bUserId).sleepUpdateTime = updateSleep(content);
                    break;
                case MENSTRUATE:
                    dataStateSArray.get(bUserId).menstruateUpdateTime = updateMenstruate(content);
                    break;
                case DATE_REMIND:
                    updateDateRemind(content);
                    break;
            }
        }

        private String updateSport(String content) {
            // Starting from the stored time means a non-zero code leaves the DataState unchanged.
            String updateTime = dataStateSArray.get(bUserId).sportUpdateTime;
            ReturnListDataJson<SportData> returnData = ReturnListDataJson.fromJson(content, SportData.class);
            if (returnData.code == 0) {
                // The server's currentTime becomes the new local update time for this category.
                updateTime = returnData.currentTime;
                for (SportData sportData : returnData.data) {
                    // uploadTag 1 marks downloaded rows as already on the server.
                    sportData.uploadTag = 1;
                }
                BraceletSql.getInstance(context).insertSport(returnData.data);
                // Rows are inserted first, and the user's duplicates are removed afterwards.
                BraceletSql.getInstance(context).deleteSportRepeatData(bUserId);
                isSuccessed = true;
            }
            return updateTime;
        }

        private String updateSleep(String content) {
            String updateTime = dataStateSArray.get(bUserId).sleepUpdateTime;
            ReturnListDataJson<SleepData> returnData = ReturnListDataJson.fromJson(content, SleepData.class);
            if (returnData.code == 0) {
                updateTime = returnData.currentTime;
                for (SleepData sleepData : returnData.data) {
                    sleepData.uploadTag = 1;
                }
                BraceletSql.getInstance(context).insertSleep(returnData.data);
                BraceletSql.getInstance(context).deleteSleepRepeatData(bUserId);
                isSuccessed = true;
            }
            return updateTime;
        }

        private String updateHeartRate(String content) {
            String updateTime = dataStateSArray.get(bUserId).heartRateUpdateTime;
            ReturnListDataJson<HeartRateData> returnData = ReturnListDataJson.fromJson(content, HeartRateData.class);
            if (returnData.code == 0) {
                updateTime = returnData.currentTime;
                for (HeartRateData json : returnData.data) {
                    json.uploadTag = 1;
                }
                BraceletSql.getInstance(context).insertHeartRates(returnData.data);
                BraceletSql.getInstance(context).deletHeartRateRepeatData(bUserId);
                isSuccessed = true;
            }
            return updateTime;
        }

        private String updateEnvironment(String content) {
            String updateTime = dataStateSArray.get(bUserId).environmentUpdateTime;
            ReturnListDataJson<EnvironmentData> returnData = ReturnListDataJson.fromJson(content, EnvironmentData.class);
            if (returnData.code == 0) {
                updateTime = returnData.currentTime;
                for (EnvironmentData json : returnData.data) {
                    json.uploadTag = 1;
                }
                BraceletSql.getInstance(context).insertEnvironmentDatas(returnData.data);
                BraceletSql.getInstance(context).deleteEnvironmentRepeatData(bUserId);
                isSuccessed = true;
            }
            return updateTime;
        }

        private String updateMenstruate(String content) {
            String updateTime = dataStateSArray.get(bUserId).menstruateUpdateTime;
            ReturnListDataJson<MenstruateJson> returnData = ReturnListDataJson.fromJson(content, MenstruateJson.class);
            if (returnData.code == 0) {
                updateTime = returnData.currentTime;
                List<MenstruateJson> mestruateJson = returnData.data;
                // Each entry is converted to a FemaleHistoryInfo and inserted one at a time; no
                // duplicate removal follows, unlike the other categories.
                for (MenstruateJson json : mestruateJson) {
                    FemaleHistoryInfo info = new FemaleHistoryInfo();
                    info.femaleHis = json.data;
                    info.userId = json.BUserId;
                    info.uploadTag = 1;
                    info.yearMonth = json.yearMonth;
                    BraceletSql.getInstance(context).insertFemalePeriod(info);
                }
                isSuccessed = true;
            }
            return updateTime;
        }

        private String updateDateRemind(String content) {
            // The returned string is ignored, because reminders keep no update time in DataState.
            String updateTime = "";
            ReturnListDataJson<DateRemind> returnData = ReturnListDataJson.fromJson(content, DateRemind.class);
            if (returnData.code == 0) {
                try {
                    replaceDateRemind(returnData.data);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while merging leaves isSuccessed false, so the run reports
                    // failure.
                    return updateTime;
                }
                isSuccessed = true;
            }
            return updateTime;
        }

        /**
         * 提交定期提醒
         */
        private LongSparseArray<DateRemind> uploadDateRemind() throws Exception{
            // Local reminders with uploadTag 0 are pushed first, and their ids then exclude
            // matching server entries from the merge.
            LongSparseArray<DateRemind> notUploadDateRemindSArray = BraceletSql.getInstance(context).getDateRemindByUploadTag(bUserId, 0);
            if (notUploadDateRemindSArray.size() >= 1) {
                List<DateRemind> dateRemindList = new ArrayList<DateRemind>();
                int nSize = notUploadDateRemindSArray.size();
                for (int i = 0; i < nSize; i++) {
                    dateRemindList.add(notUploadDateRemindSArray.valueAt(i));
                }
                String content = BraceletHelper.getInstance().saveData(context, "bracelet.save_date_remind", dateRemindList);
                if (!TextUtils.isEmpty(content)) {
                    ReturnListDataJson<SaveBasicDataJson> dataJson = ReturnListDataJson.fromJson(content, SaveBasicDataJson.class);
                    if (dataJson.code == 0) {
                        List<SaveBasicDataJson> saveBasicDataJsons = dataJson.data;
                        for (SaveBasicDataJson saveBasicDataJson : saveBasicDataJsons) {
                            // Each reply maps a local id to a serverId; the row and the in-memory
                            // entry take the serverId, but the array keys stay the local ids.
                            if (notUploadDateRemindSArray.get(saveBasicDataJson.id) != null) {
                                notUploadDateRemindSArray.get(saveBasicDataJson.id).id = saveBasicDataJson.serverId;
                                BraceletSql.getInstance(context).updateDateRemindId(bUserId, saveBasicDataJson.id, saveBasicDataJson.serverId);
                            }
                        }
                        // After a code 0 reply, every reminder of the user is marked uploaded. On
                        // failure the rows stay at 0, and the array is still returned.
                        BraceletSql.getInstance(context).updateDateRemindUploadTag(bUserId, 1);
                    }
                }
            }
            // Empty when nothing was pending, which makes replaceDateRemind treat every server
            // reminder as not pending.
            return notUploadDateRemindSArray;
        }

        /**
         * 用服务器数据替换本地定期提醒
         */
        private void replaceDateRemind(List<DateRemind> dateReminds) throws Exception {
            // This snapshot of uploaded reminders, taken before uploadDateRemind changes any tags,
            // decides between insert and update below.
            LongSparseArray<DateRemind> uploadDateRemindSArray = BraceletSql.getInstance(context).getDateRemindByUploadTag(bUserId, 1);
            LongSparseArray<DateRemind> notUploadDateRemindSArray = uploadDateRemind();
            // Read before the server's reminders are stored, as updateDateRemind marks a row not uploaded.
            boolean nonePending = BraceletSql.getInstance(context).getDateRemindByUploadTag(bUserId, 0).size() == 0;
            for (DateRemind dateRemind : dateReminds) {
                // Server reminders whose id is a key of the pending array are skipped; the rest
                // are stored as uploaded, inserted when new and updated when already known.
                if (notUploadDateRemindSArray.get(dateRemind.id) == null) {
                    dateRemind.uploadTag = 1;
                    if (uploadDateRemindSArray.get(dateRemind.id) == null) {
                        BraceletSql.getInstance(context).insertDateRemind(dateRemind);
                    } else {
                        BraceletSql.getInstance(context).updateDateRemind(dateRemind);
                    }
                }
            }
            // nonePending is true when nothing was pending or the upload succeeded; the tag reset
            // then puts every reminder of the user back to uploaded after the merge.
            if (nonePending) {
                BraceletSql.getInstance(context).updateDateRemindUploadTag(bUserId, 1);
            }
        }

        public boolean isFinished() {
            return isFinished;
        }

        public boolean isSuccessed() {
            return isSuccessed;
        }
    }

    /**
     * These callbacks frame a DownloadTask run: onPreDownload comes from the constructor, and
     * onPostDownload comes through the handler with allSuccessed.
     */
    public interface OnDownloadListener {
        /**
         * 在下载之前执行
         */
        void onPreDownload();

        /**
         * 在下载之后执行
         */
        void onPostDownload(boolean success);
    }

}
