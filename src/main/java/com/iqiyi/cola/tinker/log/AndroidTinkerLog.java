/*
 * Passes Tinker's log calls to android.util.Log and drops any below a static threshold. Verbose,
 * debug, info, warn and error rank 0 to 4. Each is logged only when the threshold is at or below
 * its rank. Stack-trace logging skips the threshold and always goes out at error.
 */
package com.iqiyi.cola.tinker.log;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

public class AndroidTinkerLog implements TinkerLog.TinkerLogImp {
    /**
     * Threshold compared with each method's rank. At 0, every level including verbose is printed.
     */
    private static int level = 0;


    @Override
    public void v(String tag, String msg, Object... args) {
        if (level <= 0) {
            // When args is null, msg is logged as-is without formatting.
            Log.v(tag, args != null ? String.format(msg, args) : msg);
        }
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        if (level <= 2) {
            Log.i(tag, args != null ? String.format(msg, args) : msg);
        }
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        if (level <= 3) {
            Log.w(tag, args != null ? String.format(msg, args) : msg);
        }
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        if (level <= 1) {
            Log.d(tag, args != null ? String.format(msg, args) : msg);
        }
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        if (level <= 4) {
            Log.e(tag, args != null ? String.format(msg, args) : msg);
        }
    }

    /**
     * No level check here, so stack traces are logged even if the threshold is raised above 4.
     */
    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        if (args != null) {
            format = String.format(format, args);
        }
        // A null format with null args becomes empty, so the output starts with the two-space
        // separator and then the trace.
        if (format == null) {
            format = "";
        }
        format += "  " + Log.getStackTraceString(tr);
        Log.e(tag, String.valueOf(format));
    }
}
