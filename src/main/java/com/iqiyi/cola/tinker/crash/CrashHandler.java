package com.iqiyi.cola.tinker.crash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;

import com.iqiyi.cola.tinker.util.AppHolder;
import com.iqiyi.cola.tinker.util.TinkerManager;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Default uncaught exception handler of every process. A loaded patch that keeps crashing right
 * after start is cleaned, then the crash screen (com.iqiyi.cola.crash.CrashDialog) offers restart or close.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "Tinker.CrashHandler";
    /**
     * A crash within this time after the process started counts as a fast crash.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;
    private static final int MAX_QUICK_CRASH_COUNT = 3;
    private static final String SP_NAME = "tinker_crash";
    private static final String CRASH_SCREEN = "com.iqiyi.cola.crash.CrashDialog";

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.e(TAG, "uncaughtException: " + ex);
        fastCrashProtect();
        Context context = AppHolder.context;
        if (context != null) {
            try {
                Intent intent = new Intent();
                intent.setClassName(context, CRASH_SCREEN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                Process.killProcess(Process.myPid());
                return;
            } catch (Exception e) {
                TinkerLog.printErrStackTrace(TAG, e, "failed to show the crash screen");
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Counts fast crashes of the loaded patch version and cleans the patch after
     * {@link #MAX_QUICK_CRASH_COUNT} of them, so the next start runs the base APK.
     */
    private void fastCrashProtect() {
        ApplicationLike applicationLike = TinkerManager.getApplicationLike();
        if (applicationLike == null || applicationLike.getApplication() == null) {
            return;
        }
        if (!TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime();
        if (elapsed >= QUICK_CRASH_ELAPSE) {
            return;
        }
        String version = TinkerApplicationHelper.getCurrentVersion(applicationLike);
        if (version == null || version.isEmpty()) {
            return;
        }
        SharedPreferences sp = applicationLike.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        int count = sp.getInt(version, 0) + 1;
        if (count >= MAX_QUICK_CRASH_COUNT) {
            TinkerLog.e(TAG, "patch %s crashed %d times right after start, clean it", version, count);
            TinkerApplicationHelper.cleanPatch(applicationLike);
            sp.edit().remove(version).commit();
        } else {
            sp.edit().putInt(version, count).commit();
        }
    }
}
