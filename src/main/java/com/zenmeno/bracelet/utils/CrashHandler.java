/*
 * Writes a report file under files/crash for each uncaught exception, then passes the exception to
 * the handler that was installed before. On a later run, sendPreviousReportsToServer uploads these
 * files and deletes each one the server accepts. init must run with a context first, because both
 * paths build the report directory from mContext.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.os.Build;

import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.http.BraceletHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理: 未捕获的异常写成报告保存在本机(files/crash), 下次启动时上传并删除
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this object as mDefaultHandler, and
        // uncaughtException would call itself without end.
        if (handler != this) {
            mDefaultHandler = handler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is saved before delegating, because the earlier handler may end the process.
        saveReport(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private File getReportDir() {
        return new File(mContext.getFilesDir(), "crash");
    }

    private void saveReport(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("time=" + DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
        // The report holds the time, device model, SDK level and thread name, followed by the full
        // stack trace including causes.
        printWriter.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT + ", thread=" + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.flush();
        try {
            File dir = getReportDir();
            // The mkdirs result is ignored. If the directory cannot be made, the FileOutputStream
            // below throws and the error is only logged.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
            out.write(writer.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            ShowLog.e(TAG, e);
        }
    }

    /**
     * Sends the saved reports on a worker thread; each one the server takes (code 0) is deleted.
     */
    public void sendPreviousReportsToServer() {
        // listFiles gives null when the directory does not exist, that is, when no report was ever
        // saved.
        final File[] reports = getReportDir().listFiles();
        if (reports == null || reports.length == 0) {
            return;
        }
        // The reads, uploads and deletes run on a new background thread.
        new Thread() {
            @Override
            public void run() {
                for (File report : reports) {
                    try {
                        // The whole file is read into an array sized by its length.
                        byte[] bytes = new byte[(int) report.length()];
                        DataInputStream in = new DataInputStream(new FileInputStream(report));
                        in.readFully(bytes);
                        in.close();
                        String content = BraceletHelper.getInstance().saveCrashLog(mContext, report.getName(),
                                new String(bytes, "UTF-8"));
                        ReturnDataJson<ReturnDataBaseJson> result = ReturnDataJson.fromJson(content, ReturnDataBaseJson.class);
                        // A report stays on disk when the result is null, its code is not 0, or
                        // any step throws, so the next call sends it again.
                        if (result != null && result.code == 0) {
                            report.delete();
                        }
                    } catch (Exception e) {
                        ShowLog.e(TAG, e);
                    }
                }
            }
        }.start();
    }
}
