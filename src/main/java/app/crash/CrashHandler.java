/*
 * Writes the time, the thread name and the stack trace of an uncaught exception to Logcat and to
 * AppUtils.writeErrorLog. It then passes the same thread and throwable to the handler that was the
 * default when create() ran, if there was one.
 */
package app.crash;

import android.util.Log;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃时间和堆栈写入错误日志（Logcat和log-error.log），再交给原来的默认处理器（结束进程等）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    /** 安装前的默认处理器，可能为null */
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    /**
     * Captures the current default handler, so call it before installing the result with
     * Thread.setDefaultUncaughtExceptionHandler.
     */
    public static CrashHandler create() {
        return new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // A new formatter is made for each crash because SimpleDateFormat is not thread-safe,
            // and a crash can arrive on any thread.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            String report = "crash at " + time + " in thread " + thread.getName() + "\n"
                    + Log.getStackTraceString(throwable) + "\n";
            Log.e(TAG, report);
            AppUtils.writeErrorLog(report);
        } catch (Throwable ignored) {
            // 写日志失败也要继续交给默认处理器
        }
        // With no earlier default handler, the method just returns after logging and does nothing
        // more.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
