/*
 * Answers questions about which Android process the code runs in. getProcessName first looks for
 * this pid among ActivityManager's running processes, then falls back to reading
 * /proc/<pid>/cmdline, and caches the name in a static field. The comparisons in isCurrentProcess
 * and isMainProcess build on it, while isProcessRunning queries ActivityManager directly on each
 * call.
 */
package com.iqiyi.cable.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Provide process utility methods.
 *
 */
public class ProcessUtils {
    /**
     * Cache for getProcessName; it stays null until a non-empty name has been found, so failed
     * lookups are retried on the next call.
     */
    private static String processName;

    /**
     * Whether is in current process.
     *
     * @param context     context
     * @param processName process name
     * @return true if is in current process; otherwise, false.
     */
    public static boolean isCurrentProcess(Context context, String processName) {
        // An empty or null name stands for the main process, whose name equals the package name.
        if (TextUtils.isEmpty(processName)) {
            return isMainProcess(context);
        }

        // A name containing a colon is taken as a suffix of the package: with package
        // com.example.app, ":push" is compared as com.example.app:push, while any other name is
        // compared as given.
        if (processName.contains(":")) {
            return (context.getPackageName() + processName).equals(getProcessName(context));
        } else {
            return processName.equals(getProcessName(context));
        }
    }

    /**
     * Whether is in same package.
     *
     * @param context     context
     * @param packageName package name
     * @return true if is in same package; otherwise, false.
     */
    public static boolean isSamePackage(Context context, String packageName) {
        return TextUtils.equals(packageName, context.getPackageName());
    }

    public static boolean isMainProcess(Context context) {
        String currProcName = getProcessName(context);
        String mainProcName = context.getPackageName();
        return TextUtils.equals(currProcName, mainProcName);
    }

    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        String procName = readProcessName(context);
        if (!TextUtils.isEmpty(procName)) {
            processName = procName;
            return procName;
        }
        return null;
    }

    private static String readProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        int pid = android.os.Process.myPid();

        List<ActivityManager.RunningAppProcessInfo> proInfoList = activityManager.getRunningAppProcesses();
        if (proInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcInfo : proInfoList) {
                // Entries with an empty name are skipped, so the search can still fall through to
                // cmdline.
                if (appProcInfo.pid == pid && !TextUtils.isEmpty(appProcInfo.processName)) {
                    return appProcInfo.processName;
                }
            }
        }

        String procName = readCmdline(pid);
        // The cmdline value is accepted only when it contains the package name; any other content
        // gives null.
        if (!TextUtils.isEmpty(procName) && procName.contains(context.getPackageName())) {
            return procName;
        }

        return null;
    }

    private static String readCmdline(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String result = reader.readLine();
            if (!TextUtils.isEmpty(result)) {
                // trim strips characters at or below a space from both ends, which removes the NUL
                // bytes that end entries in cmdline.
                result = result.trim();
            }
            return result;
        } catch (Exception e) {
            // Any failure, including a missing file, is logged and reported as null, so
            // readProcessName returns null as well.
            CableLog.error("Process", "getProcessName read is fail. exception=%s", e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CableLog.error("Process", "getProcessName close is fail. exception=%s", e);
                }
            }
        }
    }

    /**
     * Whether is in process.
     *
     * @param context     context
     * @param processName process name
     * @return true if is running in process, otherwise, return false.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> procInfoList = activityManager.getRunningAppProcesses();
        if (procInfoList == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : procInfoList) {
            // The comparison is exact, so a colon-suffixed name is not expanded with the package
            // name here as it is in isCurrentProcess.
            if (TextUtils.equals(procInfo.processName, processName)) {
                return true;
            }
        }

        return false;
    }

}
