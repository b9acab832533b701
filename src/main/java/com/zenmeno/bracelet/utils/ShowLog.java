/*
 * Appends error reports with stack traces to a daily text file through one process-wide instance
 * that holds the application context. init must first be called with a non-null context, or any
 * report throws. A report from e(tag, msg, tr) records the calling frame and formats the
 * throwable. A new background thread then adds a timestamp and appends the line through the
 * synchronized write method, into a file named by report type and current date.
 */
package com.zenmeno.bracelet.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ShowLog {

    //开启调试模式
    public static final boolean isDebugModel = false;
    //是否保存Log输出信息文件
    private static final boolean isSaveDebugInfo = false;
    //是否保存程序崩溃信息
    private static final boolean isSaveCrashInfo = true;
    private static final ShowLog INSTANCE = new ShowLog();

    /**
     * Holds the application context rather than the caller's. It is volatile so the background
     * writer threads see what init stored.
     */
    private volatile Context mAppContext;
    private volatile boolean mWasInitialized = false;

    private static int logLevel = 2;

    public static final String tag = "[Hesvitband]";

    private ShowLog() {

    }

    private void initWithContext(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        mWasInitialized = true;
    }

    public static synchronized ShowLog init(Context context) {
        //throw real Exception
        if (context == null) {
            throw new RuntimeException("You must provide a valid context when initializing ShowLog");
        }

        if (!INSTANCE.mWasInitialized) {
            INSTANCE.initWithContext(context);
        }

        return INSTANCE;
    }

    /**
     * Every reporting path goes through this method, so a report made before init throws a
     * RuntimeException instead of writing.
     */
    private static ShowLog getInstance() {
        if (!INSTANCE.mWasInitialized) {
            throw new RuntimeException("ShowLog was not initialized! You must call ShowLog.init() before using this.");
        }
        return INSTANCE;
    }

    /**
     * Walks the stack from the top and skips native frames, Thread and ShowLog itself. The first
     * frame left is the logging caller, formatted as thread, file, line and method, e.g. "[ main:
     * MainActivity.java:42 onCreate ]". Returns null if every frame is skipped.
     */
    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(getClass().getName())) {
                continue;
            }
            return "[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":" + st.getLineNumber() + " " + st.getMethodName() + " ]";
        }
        return null;
    }

    public static void i(Object str) {
    }

    public static void i(String tag, Object str) {
    }

    public static void d(Object str) {
    }

    public static void d(String tag, Object str) {
    }

    public static void v(Object str) {
    }

    public static void v(String tag, Object str) {
    }

    public static void w(Object str) {
    }

    public static void w(String tag, Object str) {
    }

    public static void e(Object str) {
    }

    public static void e(String tag, Object str) {
    }

    public static void e(Exception ex) {
    }

    public static void e(String tag, Exception ex) {
    }

    public static void e(String tag, Throwable tr) {
        e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // Must run on the calling thread, because the stack of the background thread would not
        // show the caller.
        String name = getInstance().getFunctionName();
        // A null or empty message adds nothing. Otherwise the message goes on its own line above
        // the trace.
        String btMessage = ("".equals(msg) || msg == null) ? "" : msg + "\n";
        if (isSaveCrashInfo) {
            saveCrashInfo(name, tag, btMessage + getStackTraceString(tr));
        }
    }

    private static void saveDebugInfo(final String name, final String tag, final Object str) {
        //TODO 保存调试信息，未实现
    }

    /**
     * Each report gets its own thread, so the caller never waits on file I/O. The frame part is
     * left out when getFunctionName returned null.
     */
    private static void saveCrashInfo(final String name, final String tag, final Object str) {
        new Thread() {
            public void run() {
                if (name != null) {
                    ShowLog.getInstance().write("CrashInfo", ShowLog.getInstance().time() + tag + name + " [CRASH] --> " + str + "\n");
                } else {
                    ShowLog.getInstance().write("CrashInfo", ShowLog.getInstance().time() + tag + " [CRASH] --> " + str + "\n");
                }
            }
        }.start();
    }

    /**
     * Returns an empty string for null. It does the same when any throwable in the cause chain is
     * an UnknownHostException, so those reports carry no trace.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Each call builds its own SimpleDateFormat, because that class is not thread-safe and several
     * writer threads may run at once.
     */
    private String time() {
        return ("[" +
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) +
                "] ");
    }

    private String date() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Synchronized on the singleton, so reports from parallel threads are appended whole, one
     * after another. The file is opened in append mode. An IOException is only printed, and that
     * report is lost.
     */
    private synchronized void write(String fileName, String message) {
        try (FileWriter fileWriter = new FileWriter(getFile(fileName), true)) {
            fileWriter.write(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives <dir>/<fileName>_<yyyy-MM-dd>.txt, where dir is what FileUtil.getDiskCacheDir returns
     * for "dPhoneLog", so each report type starts a new file each local day.
     */
    private String getFile(String fileName) {
        String LogPath = FileUtil.getDiskCacheDir(getInstance().mAppContext, "dPhoneLog");
        File filePath = new File(LogPath + File.separator + fileName + "_" + date() +
                ".txt");
        return filePath.toString();
    }
}
