/*
 * Writes error reports with stack traces to a per-day text file in the app's disk cache, through a
 * single shared instance that `init` must prepare with a context first. `e(tag, msg, tr)` does the
 * work. It records the caller's location, joins the message with the stack trace and passes both
 * to `saveCrashInfo`. `saveCrashInfo` starts a background thread that appends a timestamped line
 * through the synchronized `write`. The other logging overloads have empty bodies, and debug
 * saving is switched off by its constant.
 */
package com.weltezo.ble.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowLog {
    private static final boolean isDebugModel = false; // 类初始化的常量
    private static final boolean isSaveDebugInfo = false; // 类初始化的常量
    /**
     * Crash saving is the only file output that is switched on. With `isSaveDebugInfo` false,
     * `saveDebugInfo` returns before it starts any thread.
     */
    private static final boolean isSaveCrashInfo = true; // 类初始化的常量
    /**
     * The constant tag.
     */
    public static final String tag = "[hesvitband]";
    private static int logLevel = 2;
    private static final ShowLog INSTANCE = new ShowLog();
    /**
     * Holds the application context rather than the caller's context, so the singleton does not
     * keep an Activity alive. It is volatile so that writer threads see the value stored by
     * `init`.
     */
    private volatile Context mAppContext;
    private volatile boolean mWasInitialized = false;

    /**
     * Private, so `INSTANCE` is the only object and every path reaches it through `init` or
     * `getInstance`.
     */
    private ShowLog() {
    }

    private void initWithContext(Context context) {
        mAppContext = context.getApplicationContext();
        mWasInitialized = true;
    }

    /**
     * Init show log.
     *
     * @param context the context
     * @return the show log
     */
    public synchronized static ShowLog init(Context context) {

        // A null context fails fast here instead of failing later inside a background writer
        // thread.
        if (context == null) {
            throw new RuntimeException("You must provide a valid context when initializing ShowLog");
        }

        // Only the first call stores a context. Later calls return the same instance and ignore
        // their argument.
        if (!INSTANCE.mWasInitialized) {
            INSTANCE.initWithContext(context);
        }

        return INSTANCE;
    }

    /**
     * Any crash logging before `init` throws this `RuntimeException` on the caller's thread,
     * because `e(tag, msg, tr)` calls this first.
     */
    private static ShowLog getInstance() {
        if (!INSTANCE.mWasInitialized) {
            throw new RuntimeException("ShowLog was not initialized! You must call ShowLog.init() before using this.");
        }
        return INSTANCE;
    }

    /**
     * Walks the current stack from the top and returns the first frame that belongs to neither
     * `Thread` nor `ShowLog`, which is the code that called the logger. The result looks like "[
     * main: Foo.java:42 onClick ]".
     */
    private String getFunctionName() {
        String mMethodName = null;
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            // Skips the `Thread.getStackTrace` frame itself, which sits near the top of the array.
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            // Skips this class's own frames (`e`, `getFunctionName`), so the first frame left is
            // the caller.
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            mMethodName = "[ " + Thread.currentThread().getName() + ": "
                    + st.getFileName() + ":" + st.getLineNumber() + " "
                    + st.getMethodName() + " ]";
            return mMethodName;
        }
        // Stays null if every frame was skipped, and `saveCrashInfo` then writes the line without
        // a location.
        return mMethodName;
    }

    public static void i(Object arg) {
    }

    public static void i(String tag, Object contents) {
    }

    public static void d(Object arg) {
    }

    public static void d(String tag, Object contents) {
    }

    public static void v(Object arg) {
    }

    public static void v(String tag, Object contents) {
    }

    public static void w(Object arg) {
    }

    public static void w(String tag, Object contents) {
    }

    public static void e(Object arg) {
    }

    public static void e(String tag, Object contents) {
    }

    public static void e(Exception ex) {
    }

    public static void e(String tag, Exception ex) {
    }

    /**
     * E.
     *
     * @param tag the tag
     * @param tr  the tr
     */
    public static void e(String tag, Throwable tr) {
        // An argument whose static type is `Exception` binds to the empty `e(String, Exception)`
        // overload instead. Only arguments typed as `Throwable` reach this path.
        e(tag, "", tr);
    }

    /**
     * E.
     *
     * @param tag  the tag
     * @param msg  the msg
     * @param tr   the tr
     */
    public static void e(String tag, String msg, Throwable tr) {
        // The location is captured here on the calling thread, because the writer thread started
        // later has a stack that no longer contains the caller.
        String name = getInstance().getFunctionName();
        StringBuilder message = new StringBuilder();
        // With msg "load failed", the text is "load failed\n" followed by the trace. A null or
        // empty msg gives the trace alone.
        message.append(TextUtils.isEmpty(msg) ? "" : msg + "\n").append(getStackTraceString(tr));
        saveCrashInfo(name, tag, message.toString());
    }

    /**
     * Save debug info.
     *
     * @param name     the name
     * @param tag      the tag
     * @param contents the contents
     */
    private static void saveDebugInfo(final String name, final String tag, final Object contents) {
        if (!isSaveDebugInfo) {
            return;
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                if (name != null) {
                    getInstance().write("DebugInfo",
                            getInstance().time() + tag + name + " [DBUG] --> " + String.valueOf(contents) + "\n");
                } else {
                    getInstance().write("DebugInfo", getInstance().time() + tag + " [DBUG] --> " + String.valueOf(contents)
                            + "\n");
                }
            }

        };
        t.start();
    }

    /**
     * Save crash info.
     *
     * @param name     the name
     * @param tag      the tag
     * @param contents the contents
     */
    private static void saveCrashInfo(final String name, final String tag, final Object contents) {
        if (!isSaveCrashInfo) {
            return;
        }
        // Each report gets its own thread, so lines from different calls can reach the file in a
        // different order than the calls were made.
        Thread t = new Thread() {
            @Override
            public void run() {
                if (name != null) {
                    getInstance().write("CrashInfo",
                            getInstance().time() + tag + name + " [CRASH] --> " + String.valueOf(contents) + "\n");
                } else {
                    getInstance().write(
                            "CrashInfo",
                            getInstance().time() + tag + " [CRASH] --> " + String.valueOf(contents)
                                    + "\n");
                }
            }
        };
        t.start();
    }

    /**
     * Gets stack trace string.
     *
     * @param tr the tr
     * @return the stack trace string
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr != null) {
            Throwable t = tr;
            while (t != null) {
                // Any `UnknownHostException` anywhere in the cause chain drops the whole trace and
                // leaves an empty string. A null throwable gives the same result.
                if (t instanceof UnknownHostException) {
                    return "";
                }
                t = t.getCause();
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // `printStackTrace` also prints each "Caused by" section, so the string covers the
            // whole chain.
            tr.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        return "";
    }

    /**
     * Time string.
     *
     * @return the string
     */
    private String time() {
        // Builds "[yyyy-MM-dd HH:mm:ss] " in the default time zone. A new `SimpleDateFormat` per
        // call avoids sharing a non-thread-safe formatter between writer threads.
        String timeStamp = "["
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) + "] ";
        return timeStamp;
    }

    /**
     * Date string.
     *
     * @return the string
     */
    private String date() {
        // The day stamp is part of the file name, so a new file starts each calendar day.
        String dateStamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        return dateStamp;
    }

    /**
     * Write.
     *
     * @param name the name
     * @param log  the log
     */
    private synchronized void write(String name, String log) {
        try {
            // `FileWriter` opens in append mode, so earlier lines are kept. The method is
            // synchronized, so concurrent writer threads never interleave within one file.
            FileWriter fw = new FileWriter(getFile(name), true);
            try {
                fw.write(log);
            } finally {
                fw.close();
            }
        } catch (IOException ioe) {
            // I/O failures are printed and swallowed, so a failed write loses that line without
            // affecting the caller.
            ioe.printStackTrace();
        }
    }

    /**
     * Gets file.
     *
     * @param name the name
     * @return the file
     */
    private String getFile(String name) {
        // Produces "<cache dir>/dPhoneLog/CrashInfo_<yyyy-MM-dd>.txt" for the name "CrashInfo".
        String file = FileUtil.getDiskCacheDir(getInstance().mAppContext, "dPhoneLog")
                + File.separator + name + "_" + date() + ".txt";
        File filePath = new File(file);
        String tmp = filePath.toString();
        return tmp;
    }
}
